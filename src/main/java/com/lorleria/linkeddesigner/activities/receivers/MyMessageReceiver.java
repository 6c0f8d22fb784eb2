/*
 * Receives push-service callbacks, logging command and registration results and opening an order
 * screen when a notification is tapped. Command and registration results store their first
 * argument (and for the accept-time command the second) in the string fields only when the result
 * code is zero; the fields are only written and logged in the code shown. A tap on a notification
 * parses its content as JSON into a MessageModel. Its order type and which of the project or
 * presale ids is present choose one of four activities to start. Pass-through messages are only
 * logged, and arrival of a notification does nothing.
 */
package com.lorleria.linkeddesigner.activities.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorleria.linkeddesigner.activities.projects.NewProjectNodesActivity;
import com.lorleria.linkeddesigner.activities.projects.SpeedProjectNodesActivity;
import com.lorleria.linkeddesigner.activities.projects.SpeedTiZiBillActivity;
import com.lorleria.linkeddesigner.activities.projects.rework.NewTiZiBillActivity;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.MessageModel;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MyMessageReceiver extends PushMessageReceiver {
	/**
	 * Set from successful register results in both onCommandResult and onReceiveRegisterResult;
	 * only logged afterwards.
	 */
	private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    /**
     * Start and end of the accept-time window, filled from the first and second arguments of a
     * successful accept-time result.
     */
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // The arguments are read defensively: a null or short list yields null for the missing
        // argument rather than an exception, so a successful result with no arguments stores null
        // in the matching field.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // A result code of zero is the only case treated as success; any other code logs the
            // reason from the message and leaves the stored field unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "onCommandResult register_success";
            } else {
                log = "onCommandResult register_fail";
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "onCommandResult set Alias " + mAlias;
            } else {
                log = "onCommandResult set Alias " + message.getReason();
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The unset commands still store their argument, so after a successful unset-alias
                // the alias field holds the alias that was removed, not null.
                mAlias = cmdArg1;
                log = "onCommandResult unset Alias " + mAlias;
            } else {
                log = "onCommandResult unset Alias " + message.getReason();
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "onCommandResult set account " + mAccount;
            } else {
                log = "onCommandResult set account " + message.getReason();
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "onCommandResult unset account " + mAccount;
            } else {
                log = "onCommandResult unset account " + message.getReason();
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "onCommandResult SUBSCRIBE_TOPIC " + mTopic;
            } else {
                log = "onCommandResult SUBSCRIBE_TOPIC " + message.getReason();
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "onCommandResult UNSUBSCRIBE_TOPIC " + mTopic;
            } else {
                log = "onCommandResult UNSUBSCRIBE_TOPIC " + message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "onCommandResult COMMAND_SET_ACCEPT_TIME " + mStartTime + "--" + mEndTime;
            } else {
                log = "onCommandResult COMMAND_SET_ACCEPT_TIME " + message.getReason();
            }
        } else {
            // Commands not matched by the chain above fall through to logging only the reason
            // text, which may be null.
            log = message.getReason();
        }
        Log.e("onCommandResult", log);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Pass-through messages cause no action beyond these logs; the null checks keep the topic
        // and alias entries from passing null to the log.
        Log.e("PassThrough", message.toString());
        Log.e("PassThrough content", String.valueOf(message.getContent()));
        Log.e("PassThrough mTopic", message.getTopic() == null ? "" : message.getTopic());
        Log.e("PassThrough mAlias", message.getAlias() == null ? "" : message.getAlias());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.e("MessageClicked", String.valueOf(message.getContent()));
        // Null content skips everything; content that parses to a null model is also ignored.
        // getObject() is used without a check, so a parsed model must carry an object.
        String content = message.getContent();
        if (content != null) {
            MessageModel messageModel = ShopApi.fromJson(content,MessageModel.class);
            if (messageModel != null) {
                String projectId = messageModel.getObject().getProjectId();//普货订单标识
                String presaleId = messageModel.getObject().getPresaleOrderId();//提子订单标识
                int orderType = messageModel.getObject().getOrderType();//获取订单是否是加急订单 orderType:0 普货订单  1：加急
                // Routing example: orderType 1 with projectId set and presaleId set opens
                // SpeedProjectNodesActivity, because projectId is checked first; with both ids
                // null, or an orderType other than 0 or 1, nothing is started.
                if(orderType == 0){
                    if(projectId != null){
                        Intent projectIntent = new Intent(context,NewProjectNodesActivity.class);
                        projectIntent.putExtra("SHOP_ID",messageModel.getObject().getShopId());
                        projectIntent.putExtra("PROJECT_ID",projectId);
                        // Only the regular project route passes this extra; the other three
                        // intents carry just the ids and shop id.
                        projectIntent.putExtra("FROM","NO_TIZI");
                        // The context here is not an Activity, and Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                        projectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(projectIntent);
                    }else if(presaleId != null ){
                        Intent newTiziPreIntent = new Intent(context,NewTiZiBillActivity.class);
                        newTiziPreIntent.putExtra("PRESALE_ORDER_ID",presaleId);
                        newTiziPreIntent.putExtra("SHOP_ID",messageModel.getObject().getShopId());
                        newTiziPreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(newTiziPreIntent);
                    }
                }else if(orderType == 1){
                    if(projectId != null){
                        Intent projectIntent = new Intent(context,SpeedProjectNodesActivity.class);
                        projectIntent.putExtra("SHOP_ID",messageModel.getObject().getShopId());
                        projectIntent.putExtra("PROJECT_ID",projectId);
                        projectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(projectIntent);
                    }else if(presaleId != null ){
                        Intent newTiziPreIntent = new Intent(context,SpeedTiZiBillActivity.class);
                        newTiziPreIntent.putExtra("PRESALE_ORDER_ID",presaleId);
                        newTiziPreIntent.putExtra("SHOP_ID",messageModel.getObject().getShopId());
                        newTiziPreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(newTiziPreIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {}

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "register_success mRegId:" + mRegId;
            } else {
                log = "register_fail";
            }
        } else {
            log = message.getReason();
        }
        Log.e("register res", log);
    }
}
