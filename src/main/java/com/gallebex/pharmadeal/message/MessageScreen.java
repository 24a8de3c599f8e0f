/*
 * Stores incoming message text in Message_table of ImageCacheDbHandler's database and lists every
 * stored message. A message reaches the screen in one of two ways: as the EXTRA_MESSAGE extra of
 * the launching intent, handled in onCreate, or as an ACTION broadcast caught while the screen is
 * resumed. Both paths call saveMessage and then showMessages. showMessages rebuilds the adapter
 * from the whole table on every call, and only after that writes READ = 1 to every row.
 */
package com.gallebex.pharmadeal.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.datacache.ImageCacheDbHandler;
import com.gallebex.pharmadeal.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the pushed messages kept in Message_table, newest first. Messages are marked read once
 * shown, so unread ones stand out only on the first display.
 */
public class MessageScreen extends Activity {

	// Action Utils.generateMessage broadcasts a new message under
	public static final String ACTION = "com.gallebex.pharmadeal.message.MessageScreen";
	/**
	 * Extra key read both from the launching intent and from the broadcast intent.
	 */
	public static final String EXTRA_MESSAGE = "message";

	// Message_table is created by ImageCacheDbHandler.onCreate
	private static final String TABLE_MESSAGES = "Message_table";
	/**
	 * Used only as the tie-breaker in showMessages' ordering.
	 */
	private static final String KEY_MESSAGE_ID = "MESSAGE_ID";
	private static final String KEY_MESSAGE = "MESSAGE";
	private static final String KEY_READ = "READ";
	private static final String KEY_TIME = "TIME";

	private ListView messageLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_screen);
		messageLv = (ListView) findViewById(R.id.lv_message);
		// A re-creation (after a rotation) has the message stored already
		String message = getIntent().getStringExtra(EXTRA_MESSAGE);
		// The null check skips launches that carry no message; such a launch only lists what is
		// already stored.
		if (message != null && savedInstanceState == null) {
			saveMessage(message);
		}
		showMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ACTION);
		// The flag overload exists from API 33, and older versions offer only the two-argument
		// form. RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onPause() {
		// Registration is paired with onResume, so a broadcast sent while the screen is paused is
		// not stored by this screen.
		unregisterReceiver(receiver);
		super.onPause();
	}

	// Stores and shows a message that arrives while the screen is open
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(EXTRA_MESSAGE);
			if (message != null) {
				saveMessage(message);
				showMessages();
			}
		}
	};

	private void saveMessage(String message) {
		ImageCacheDbHandler dbHandler = new ImageCacheDbHandler(this);
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE, message);
		values.put(KEY_READ, 0);
		// Epoch milliseconds; showMessages sorts on this value and the adapter formats it for
		// display.
		values.put(KEY_TIME, System.currentTimeMillis());
		db.insert(TABLE_MESSAGES, null, values);
		db.close();
	}

	/**
	 * Shows every stored message with its read state as loaded, then marks them all read.
	 */
	private void showMessages() {
		ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
		ImageCacheDbHandler dbHandler = new ImageCacheDbHandler(this);
		// Writable because the same connection runs the READ update after the query.
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		Cursor cursor = db.query(TABLE_MESSAGES, null, null, null, null, null,
				KEY_TIME + " DESC, " + KEY_MESSAGE_ID + " DESC");
		if (cursor.moveToFirst()) {
			int messageIndex = cursor.getColumnIndex(KEY_MESSAGE);
			int readIndex = cursor.getColumnIndex(KEY_READ);
			int timeIndex = cursor.getColumnIndex(KEY_TIME);
			do {
				MessageItem item = new MessageItem();
				item.message = cursor.getString(messageIndex);
				// Only the value 1 counts as read; saveMessage writes 0 and the update below
				// writes 1.
				item.read = cursor.getInt(readIndex) == 1;
				item.time = cursor.getLong(timeIndex);
				messages.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// The adapter gets the list built before the update, so each row is drawn with the read
		// state it had when it was loaded.
		messageLv.setAdapter(new MessageAdapter(this, messages));

		ContentValues values = new ContentValues();
		values.put(KEY_READ, 1);
		// A null where clause updates every row, including messages stored long before this call.
		db.update(TABLE_MESSAGES, values, null, null);
		db.close();
	}

	/**
	 * One loaded row; read is a snapshot taken before showMessages marks all rows read.
	 */
	private static class MessageItem {
		String message;
		boolean read;
		long time;
	}

	private class MessageAdapter extends ArrayAdapter<MessageItem> {

		public MessageAdapter(Context context, ArrayList<MessageItem> messages) {
			super(context, R.layout.list_item_message, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list passes one in; otherwise it inflates
			// without attaching, because the ListView attaches the view itself.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_message, parent, false);
			}
			MessageItem item = getItem(position);
			TextView messageTv = (TextView) convertView.findViewById(R.id.tv_message);
			TextView timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			messageTv.setText(item.message);
			// The pattern puts the day first and uses a 12-hour clock with an AM/PM marker.
			timeTv.setText(Utils.getFormattedDate(new Date(item.time), "dd/MM/yyyy h:mm a"));
			// The background is set on every call, because a recycled view may still carry the
			// other state.
			convertView.setBackgroundResource(item.read ? R.drawable.bg_message_read_selector
					: R.drawable.bg_message_unread_selector);
			return convertView;
		}
	}
}
