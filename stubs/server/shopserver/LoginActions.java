/*
 * Stand-in for the platform's sign-up, supplier application and password-reset calls (login
 * area): sign-up and reset check the code that the stand-in SMS gateway (POST
 * /pincode/{purpose}/{key} in ShopServer) sent; an application is kept per account in
 * supplierApplications and puts the account under review; and the profile update of the logged-in
 * account.
 */
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.str;

class LoginActions {
    static void register(ShopServer s) {
        // SupplierRegisterModel; answers an AccessTokenBean for the new supplier, whose profile is still to complete.
        s.on("POST /register/supplier", r -> {
            JsonObject form = r.obj();
            s.checkPincode("register", str(form, "mobile"), str(form, "pincode"));
            if (s.find("accounts", "username", str(form, "mobile")) != null) {
                throw new ShopServer.Fail(400, "该手机号已注册!");
            }
            samePasswords(form, "password", "repeatPassword");
            JsonObject account = new JsonObject();
            for (String field : new String[]{"mobile", "name", "password", "supplierType"}) {
                account.add(field, form.get(field));
            }
            account.add("username", form.get("mobile"));
            account.addProperty("type", "supplier");
            account.addProperty("verifyState", -1);
            return s.login(s.create("accounts", account));
        });
        // PersonalApplyModel / CompanyApplyModel. A re-application keeps what it leaves out (the photos not taken
        // again); the company's place reads back as "province city district".
        for (String type : new String[]{"personal", "company"}) {
            s.on("POST /apply/audit/supplier/" + type, r -> {
                JsonObject form = r.obj();
                if (type.equals("company")) {
                    form.addProperty("placeOfIncorporation", str(form, "placeOfIncorporationProvince") + " "
                            + str(form, "placeOfIncorporationCity") + " " + str(form, "placeOfIncorporationDistrict"));
                }
                form.addProperty("supplierType", type);
                JsonObject application = s.find("supplierApplications", "ownerId", str(r.account, "id"));
                if (application == null) {
                    form.add("ownerId", r.account.get("id"));
                    application = s.create("supplierApplications", form);
                } else {
                    application.remove("verifyMessage");
                    s.merge(application, form);
                }
                JsonObject review = new JsonObject();
                review.addProperty("supplierType", type);
                review.addProperty("verifyState", 0);
                s.merge(r.account, review);
                return application;
            });
        }
        s.on("GET /account/applications/supplier", r -> {
            JsonObject application = s.find("supplierApplications", "ownerId", str(r.account, "id"));
            if (application == null) {
                throw new ShopServer.Fail(404, "没有申请资料!");
            }
            return application;
        });
        // ResetPasswordModel, with the code sent to /pincode/resetPassword/{username}.
        s.on("POST /account/resetPassword", r -> {
            JsonObject form = r.obj();
            s.checkPincode("resetPassword", str(form, "username"), str(form, "pincode"));
            samePasswords(form, "password", "repeatPassword");
            JsonObject account = s.find("accounts", "username", str(form, "username"));
            if (account == null) {
                throw new ShopServer.Fail(404, "用户不存在!");
            }
            return s.merge(account, password(form.get("password").getAsString()));
        });
        // My profile (MineActivity): its fields as sent; one left out (sent as null) is cleared.
        s.on("PUT /account/update/{type}", r -> {
            JsonObject changes = new JsonObject();
            for (String field : new String[]{"avatarUrl", "name", "telephone", "email", "description"}) {
                changes.add(field, r.obj().get(field));
            }
            return s.accountView(s.merge(r.account, changes));
        });
    }

    static void samePasswords(JsonObject form, String first, String second) {
        if (str(form, first) == null || !str(form, first).equals(str(form, second))) {
            throw new ShopServer.Fail(400, "两次输入的密码不一致!");
        }
    }

    static JsonObject password(String password) {
        JsonObject changes = new JsonObject();
        changes.addProperty("password", password);
        return changes;
    }
}
