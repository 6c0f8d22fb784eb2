/*
 * Stand-in for the platform's wallet service (wallet area): a wallet is opened with the code the
 * stand-in SMS gateway sent to /pincode/activateWallet/{username} and a payment password, which
 * the code sent to /pincode/resetPaymentPassword/{username} resets.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static shopserver.LoginActions.samePasswords;
import static shopserver.ShopServer.str;

class WalletActions {
    static void register(ShopServer s) {
        s.on("GET /shops/{shopId}/wallet", r -> wallet(s, r.vars.get("shopId")));
        // ApplyWalletModel {pincode, paymentPassword}
        s.on("POST /shops/{shopId}/wallet", r -> {
            s.checkPincode("activateWallet", str(r.account, "username"), str(r.obj(), "pincode"));
            if (s.find("wallets", "shopId", r.vars.get("shopId")) != null) {
                throw new ShopServer.Fail(400, "钱包已开通!");
            }
            JsonObject wallet = new JsonObject();
            wallet.addProperty("shopId", r.vars.get("shopId"));
            wallet.addProperty("balance", 0);
            wallet.addProperty("depositInTransit", 0);
            wallet.add("paymentPassword", r.obj().get("paymentPassword"));
            s.create("wallets", wallet);
            JsonObject activated = new JsonObject();
            activated.add("walletId", wallet.get("id"));
            activated.addProperty("walletActivated", true);
            s.merge(r.account, activated);
            return wallet;
        });
        // ResetPaymentPasswordModel {paymentPassword, repeatPaymentPassword, pincode}
        s.on("PUT /shops/{shopId}/wallet/resetPaymentPassword", r -> {
            s.checkPincode("resetPaymentPassword", str(r.account, "username"), str(r.obj(), "pincode"));
            samePasswords(r.obj(), "paymentPassword", "repeatPaymentPassword");
            JsonObject changes = new JsonObject();
            changes.add("paymentPassword", r.obj().get("paymentPassword"));
            return s.merge(wallet(s, r.vars.get("shopId")), changes);
        });
        // WithdrawalAccountInfoContent {list, primary}: the shop's accounts and the primary one's id
        s.on("GET /shops/{shopId}/wallet/withdrawalAccountInfos", r -> {
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject info : s.list("withdrawalAccountInfos")) {
                if (r.vars.get("shopId").equals(str(info, "shopId"))) {
                    list.add(info);
                    if (info.has("primary") && info.get("primary").getAsBoolean()) {
                        answer.add("primary", info.get("id"));
                    }
                }
            }
            answer.add("list", list);
            return answer;
        });
    }

    /** The shop's wallet; 404 while it is not opened, which sends the app to activation. */
    static JsonObject wallet(ShopServer s, String shopId) {
        JsonObject wallet = s.find("wallets", "shopId", shopId);
        if (wallet == null) {
            throw new ShopServer.Fail(404, "钱包未开通!");
        }
        return wallet;
    }
}
