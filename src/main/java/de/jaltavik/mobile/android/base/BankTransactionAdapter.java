/*
 * Shows bank transactions as list rows. Each row reuses or inflates the given layout and takes its
 * background from the shared ChatManager. It then fills four text fields with a formatted
 * timestamp, the amount, the running balance and the description. Amount and balance pass through
 * ChatManager's credit formatter, and every "EUR" in the description is replaced with "Cr" to
 * match that unit.
 */
package de.jaltavik.mobile.android.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.List;

public class BankTransactionAdapter extends ArrayAdapter<BankTransaction> {
	private static final String TAG = BankTransactionAdapter.class.getName();
	private int layoutResId;

    public BankTransactionAdapter(Context context, int textViewResourceId, List<BankTransaction> entries) {
        super(context, textViewResourceId, entries);
        this.layoutResId = textViewResourceId;
    }
    
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }

    	// Set on every call because a recycled row may come from any position and must not keep an
    	// older background.
    	convertView.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());

    	BankTransaction transaction = this.getItem(position);

    	// set date
    	TextView textView = (TextView)convertView.findViewById(R.id.bank_transaction_entry_date);
    	// Only the minute gets a leading zero: hour 9 with minute 5 becomes "9:05". Day and month
    	// are printed unpadded.
    	textView.setText(transaction.hour + (transaction.minute > 9 ? ":" : ":0") + transaction.minute + " " + transaction.day + "." + transaction.month + "." + transaction.year);
  	  
    	// set amount
    	textView = (TextView)convertView.findViewById(R.id.bank_transaction_entry_amount);
    	textView.setText(ChatManager.getInstance().formatMoneyCr(transaction.amount));
  	  
    	// set total
    	textView = (TextView)convertView.findViewById(R.id.bank_transaction_entry_total);
    	textView.setText(ChatManager.getInstance().formatMoneyCr(transaction.balance));
  	  
    	// set text
    	textView = (TextView)convertView.findViewById(R.id.bank_transaction_entry_text);
    	textView.setText(transaction.text.replace("EUR", "Cr"));

    	return convertView;
    }
}
