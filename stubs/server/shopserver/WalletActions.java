/*
 * Stand-in for the platform's wallet service (wallet area): a wallet is opened with the code the
 * stand-in SMS gateway sent to /pincode/activateWallet/{username} and a payment password, which
 * the code sent to /pincode/resetPaymentPassword/{username} resets. It keeps the wallet's balance,
 * withdrawal accounts and transaction history: a withdrawal application takes its amount off the
 * balance and adds an outgoing transaction. Deleting an account and reading one transaction are
 * the generic mechanism's.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static shopserver.LoginActions.samePasswords;
import static shopserver.ShopServer.str;

class WalletActions {
    static void register(ShopServer s) {
        // WalletModel: the wallet with the shop's withdrawal accounts and the primary one
        s.on("GET /shops/{shopId}/wallet", r -> {
            JsonObject wallet = wallet(s, r.vars.get("shopId")).deepCopy();
            JsonArray accounts = new JsonArray();
            for (JsonObject info : accounts(s, r.vars.get("shopId"))) {
                accounts.add(info);
                if (info.get("primary").getAsBoolean()) {
                    wallet.add("primaryWithdrawalAccountInfo", info);
                }
            }
            wallet.add("withdrawalAccountInfos", accounts);
            return wallet;
        });
        // ApplyWalletModel {pincode, paymentPassword}
        s.on("POST /shops/{shopId}/wallet", r -> {
            s.item("shops", r.vars.get("shopId"));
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
            for (JsonObject info : accounts(s, r.vars.get("shopId"))) {
                list.add(info);
                if (info.get("primary").getAsBoolean()) {
                    answer.add("primary", info.get("id"));
                }
            }
            answer.add("list", list);
            return answer;
        });
        // NewWithdrawalAccountInfo {provider, providerName (bank.json id), account, accountName, depositBank};
        // at most three (TiXianInfoActivity offers no more), the first one is the primary account
        s.on("POST /shops/{shopId}/wallet/withdrawalAccountInfos", r -> {
            wallet(s, r.vars.get("shopId"));
            List<JsonObject> accounts = accounts(s, r.vars.get("shopId"));
            if (accounts.size() >= 3) {
                throw new ShopServer.Fail(400, "最多绑定3个提现账号!");
            }
            JsonObject info = r.obj();
            String account = str(info, "account");
            info.addProperty("shopId", r.vars.get("shopId"));
            info.addProperty("shortAccount", account.substring(account.length() - 4));
            info.addProperty("primary", accounts.isEmpty());
            return s.create("withdrawalAccountInfos", info);
        });
        s.on("POST /shops/{shopId}/wallet/withdrawalAccountInfos/{id}/markAsPrimary", r -> {
            JsonObject primary = s.shopItem("withdrawalAccountInfos", r.vars.get("shopId"), r.vars.get("id"));
            for (JsonObject info : accounts(s, r.vars.get("shopId"))) {
                info.addProperty("primary", info == primary);
            }
            return primary;
        });
        // WithdrawalApplicationModel {amount (fen), withdrawalAccountInfoId, paymentPassword}: the
        // amount leaves the balance at once and shows as an outgoing transaction in progress
        s.on("POST /shops/{shopId}/wallet/withdrawalApplications", r -> {
            JsonObject wallet = wallet(s, r.vars.get("shopId")), form = r.obj();
            if (!str(wallet, "paymentPassword").equals(str(form, "paymentPassword"))) {
                throw new ShopServer.Fail(400, "支付密码错误!");
            }
            JsonObject info = s.shopItem("withdrawalAccountInfos", r.vars.get("shopId"), str(form, "withdrawalAccountInfoId"));
            long amount = Math.round(form.get("amount").getAsDouble()), balance = wallet.get("balance").getAsLong();
            if (amount <= 0 || amount > balance) {
                throw new ShopServer.Fail(400, "已超出可提现金额!");
            }
            wallet.addProperty("balance", balance - amount);
            JsonObject history = new JsonObject();
            history.addProperty("shopId", r.vars.get("shopId"));
            history.addProperty("type", 2);
            history.addProperty("amount", -amount);
            history.addProperty("item", "提现");
            history.addProperty("details", "提现到尾号 " + str(info, "shortAccount"));
            history.addProperty("state", 2);
            history.add("withdrawalAccountInfo", info.get("id"));
            history.addProperty("serialNumber", "T" + s.next());
            return s.create("transactionHistories", history);
        });
        // TransactionHistoryContent, newest first; type income = 1 充值, 31 退款收入, 41 项目收入,
        // outgoings = the others (2 提现, 30 退款支出, 40 项目支出), as TransactionHistoryAdapter colours them
        s.on("GET /shops/{shopId}/wallet/transactionHistories", r -> {
            String type = r.query.remove("type");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject history : s.list("transactionHistories")) {
                boolean income = Arrays.asList(1, 31, 41).contains(history.get("type").getAsInt());
                if (r.vars.get("shopId").equals(str(history, "shopId")) && (type == null || income == type.equals("income"))) {
                    items.add(0, history);
                }
            }
            return s.page(r, items);
        });
    }

    /** The shop's withdrawal accounts. */
    static List<JsonObject> accounts(ShopServer s, String shopId) {
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonObject info : s.list("withdrawalAccountInfos")) {
            if (shopId.equals(str(info, "shopId"))) {
                accounts.add(info);
            }
        }
        return accounts;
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
