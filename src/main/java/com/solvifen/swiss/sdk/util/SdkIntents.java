/*
 * Packs contact states into an int and builds or reads broadcast intents tagged with the app key
 * from SDKHelper.
 */
package com.solvifen.swiss.sdk.util;

import android.content.Intent;

import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.core.model.ContactState;

public class SdkIntents {

    public static int pack(ContactState left, ContactState right) {
        return (left.getValue() & 0xFF) | (right.getValue() & 0xFF);
    }

    public static int pack(ContactState a, ContactState b, ContactState c, ContactState d) {
        // Each state takes a 2-bit slot at shift 0, 2, 4 or 6, so 1, 0, 2, 1 gives 1+32+64 = 97.
        // The 0xFF mask drops any bits pushed past bit 7.
        return (a.getValue() & 0xFF)
                | ((b.getValue() << 2) & 0xFF)
                | ((c.getValue() << 4) & 0xFF)
                | ((d.getValue() << 6) & 0xFF);
    }

    public static String getIntentKey(Intent intent) {
        // A null intent gives an empty string, and an intent without the extra gives null from
        // getStringExtra.
        return intent == null ? "" : intent.getStringExtra("swiss_intent_key");
    }

    public static void broadcastAppConnect() {
        Intent intent = new Intent("action_swiss_other_app_connect");
        intent.putExtra("swiss_intent_key", SDKHelper.getAppKey());
        // The key travels as the swiss_intent_key extra, which getIntentKey reads back.
        SDKHelper.getContext().sendBroadcast(intent);
    }
}
