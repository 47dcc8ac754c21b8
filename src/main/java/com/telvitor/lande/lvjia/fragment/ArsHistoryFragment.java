/*
 * Shows the stored ARS fault history through ArsHistoryAdapter and lets the user wipe it. The
 * clear button opens a confirm dialog. On OK the records are deleted through
 * ArsTipsHistoryDBManager and the adapter reloads; Cancel only closes the dialog.
 */
package com.telvitor.lande.lvjia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.adapter.ArsHistoryAdapter;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;

/**
 * ARS 历史记录: the list of past faults, newest first, and a button that clears it after asking.
 */
public class ArsHistoryFragment extends Fragment implements View.OnClickListener {

	private ArsHistoryAdapter mAdapter;

	public ArsHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ars_history, container, false);
		mAdapter = new ArsHistoryAdapter(getActivity());
		((ListView) view.findViewById(R.id.ars_list)).setAdapter(mAdapter);
		view.findViewById(R.id.ars_history_btn_clear).setOnClickListener(this);
		return view;
	}

	/**
	 * 重新读取历史记录
	 */
	public void update() {
		// mAdapter is set only in onCreateView, so update must not be called before the view has
		// been created.
		mAdapter.update();
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.ars_history)
				.setMessage(R.string.ars_history_dialog_msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArsTipsHistoryDBManager db = new ArsTipsHistoryDBManager(getActivity());
						// A manager is opened for this click and closed before update runs, so the
						// reload reads the table after the delete has finished.
						db.removeAll();
						db.close();
						update();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
