/*
 * ListView adapter that shows one Account per row: its username, the names of its shops joined by
 * commas, and a role label taken from its level. Each row view is inflated once. Its three text
 * views are cached in a holder stored as the view's tag, so a recycled row skips the findViewById
 * lookups.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShortShop;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {
	private ArrayList<Account> accounts = null;
	private LayoutInflater inflater = null;

	public AccountAdapter(Context context, ArrayList<Account> accounts) {
		super();
		this.accounts = accounts;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null instead of throwing when the position is at or past the end of the list;
	 * getItem delegates here.
	 */
	public Account getAccount(int position) {
		if (position < accounts.size()) {
			return accounts.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getAccount(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AccountViewHolder holder;
		if (view == null) {
			holder = new AccountViewHolder();
			view = inflater.inflate(R.layout.account_item, null);
			holder.accountNameView = (TextView) view.findViewById(R.id.accountNameTv);
			holder.shopNameView = (TextView) view.findViewById(R.id.shopNameTv);
			holder.roleNameView = (TextView) view.findViewById(R.id.roleNameTv);
			view.setTag(holder);
		} else {
			// A recycled row already carries the holder set by the inflate branch, so its cached
			// views are rebound rather than looked up again.
			holder = (AccountViewHolder) view.getTag();
		}

		Account account = accounts.get(position);

		holder.accountNameView.setText(account.getUsername());
		
		ArrayList<ShortShop> shortShops = account.getShortShops();
		// Names are joined with ", " and no trailing separator, so shops A, B and C give "A, B,
		// C". A null or empty list gives an empty string, which still overwrites the text left on
		// a recycled row.
		String shopShortNames = "";
		if (shortShops != null && shortShops.size() > 0) {
			for (int i = 0; i < shortShops.size(); i++) {
				if (i == shortShops.size() - 1) {
					shopShortNames += shortShops.get(i).getName();
				} else {
					shopShortNames += shortShops.get(i).getName() + ", ";
				}
			}
		}
		
		holder.shopNameView.setText(shopShortNames);
		
		// Level 1 shows the manager label and level 2 the ordinary staff label.
		switch (account.getLevel()) {
		case 1:
			holder.roleNameView.setText("经理");
			break;
		case 2:
			holder.roleNameView.setText("普通员工");
			break;
		}

		return view;
	}
	
	class AccountViewHolder {
		TextView accountNameView;
		TextView shopNameView;
		TextView roleNameView;
	}
}
