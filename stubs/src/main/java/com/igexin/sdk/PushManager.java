/* Stand-in for the Getui push SDK's PushManager: no push service here; it keeps the receipts it is sent. */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	/** The receipts sent, "taskid messageid actionid" each. */
	public static final List<String> feedback = new ArrayList<String>();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Empty in this stub, unlike Getui, whose initialize starts its push service.
	 */
	public void initialize(Context context) {
	}

	/** The receipt of a pushed message; always accepted. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		feedback.add(taskid + " " + messageid + " " + actionid);
		return true;
	}
}
