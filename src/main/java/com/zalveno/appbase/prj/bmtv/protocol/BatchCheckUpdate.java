/*
 * Asks for updates with no fields of its own. buildParams adds nothing, so the request carries
 * only action, tvid, token and userid from ProtocolBase, and the reply is parsed into the single
 * BatchCheckUpdateData that getModel returns.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;

import java.util.Map;

/**
 * 功能：批量检查应用更新（服务端按终端返回需要更新的应用）
 */
public class BatchCheckUpdate extends ProtocolBase {
	private BatchCheckUpdateData updateData = new BatchCheckUpdateData();

	public BatchCheckUpdate(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "BatchCheckUpdate";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
	}

	@Override
	public IModel getModel() {
		return updateData;
	}
}
