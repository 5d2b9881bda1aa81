package com.zalveno.appbase.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.update.protocol.CheckUpdate;

/**
 * Runs an update check and, on request, fetches the offered build: the operation may take the
 * download itself ({@link OnAppBaseUpdateOperation#handleDownload}); otherwise the file URL is
 * handed to the system to open.
 */
public class AppBaseUpdate implements IAppBaseCallback {
	public interface OnAppBaseUpdateOperation {
		/** The check finished; model is null when a manual check failed. */
		void onUpdateChecked(IUpdateModel model);

		/** True for a check the user did not ask for: failures then stay silent. */
		boolean isAutoCheck();

		/** Return true to download fileUrl (with its md5) yourself. */
		boolean handleDownload(String fileUrl, String md5);
	}

	private final Context context;
	private final CheckUpdate checkUpdate;
	private final AppBaseHandler handler = new AppBaseHandler(this);
	private OnAppBaseUpdateOperation operation;
	private IUpdateModel model;

	public AppBaseUpdate(Context context, CheckUpdate checkUpdate) {
		this.context = context;
		this.checkUpdate = checkUpdate;
	}

	public void setOperation(OnAppBaseUpdateOperation operation) {
		this.operation = operation;
	}

	public void check() {
		model = null;
		checkUpdate.send(handler);
	}

	public boolean hasNewVersion() {
		return model != null && model.isUpdateAvailable(context);
	}

	public void startUpdate() {
		if (model == null || TextUtils.isEmpty(model.getFileUrl())) {
			return;
		}
		if (operation != null && operation.handleDownload(model.getFileUrl(), model.getMd5())) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getFileUrl()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			// nothing can open it
		}
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		model = (IUpdateModel) protocol.getModel();
		if (operation != null) {
			operation.onUpdateChecked(model);
		}
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		if (operation != null && !operation.isAutoCheck()) {
			operation.onUpdateChecked(null);
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		onProtocolFailed(protocol);
	}
}
