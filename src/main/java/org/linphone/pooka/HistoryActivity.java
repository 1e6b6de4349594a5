/*
 * Shows the stored call history as a list and keeps a server session alive while the screen is
 * open. onCreate wires the toolbar buttons, registers countdownReceiver for the countdown
 * broadcast and fills the list through refreshHistory. refreshHistory copies each CallRecord from
 * the CallHistoryDatabase into the shared entries list and binds a new HistoryAdapter to it. Each
 * countdown broadcast calls startCounter, which asks the server to extend the session and, when
 * the result is true, restarts CounterService and registers the receiver again. Tapping a row
 * opens the dialer with that number, and a row's delete button removes the record by its date-time
 * and refreshes the list.
 */
package org.linphone.pooka;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pookaonline.pooka.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.linphone.activities.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActivity extends AppCompatActivity {

    ListView historyList;
    Context context;
    TextView emptyView;
    EditText keyEdit;
    HistoryAdapter adapter;
    /**
     * Backing list shared by the adapter and the item click listener. refreshHistory clears and
     * refills it in place, so a row position indexes the same record in both.
     */
    ArrayList<CallRecord> entries;
    CallHistoryDatabase historyStore;
    ImageView backButton;
    ImageView dialpadButton;
    ImageView optionButton;
    ImageView addButton;

    TextView toolbarTitle;


    // Extends the session on the server and restarts the countdown service on success.
    private void startCounter() {
        final UserSession session = new UserSession(HistoryActivity.this);

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        // Passes a JSON media type string, the token prefixed with "Bearer " and the country id.
        Call<ApiResponse> call = apiService.extendSession("application/json",
                "Bearer " + session.getToken(), session.getCountryId());

        // enqueue delivers onResponse or onFailure later, so the activity may already be finishing
        // when they run.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                try {
                    // Only a 200 status with a true result restarts the countdown. Any other
                    // status or a false result leaves the running service and receiver untouched.
                    if (response.code() == 200) {
                        if (response.body().getResult()) {
                            // The service is stopped and the receiver unregistered first, so the
                            // registration below does not stack on an old one. The catch absorbs
                            // the IllegalArgumentException that unregisterReceiver throws when the
                            // receiver is not registered.
                            try {
                                stopService(new Intent(HistoryActivity.this, CounterService.class));
                                unregisterReceiver(countdownReceiver);
                            } catch (Exception ex) {
                            }
                            Intent intent = new Intent(HistoryActivity.this, CounterService.class);
                            // A session-out duration of "15" minutes gives 15 * 60 * 1000 = 900000
                            // milliseconds as start_count. A non-numeric value throws here, after
                            // the receiver was unregistered, and the outer catch logs it.
                            intent.putExtra("start_count", Integer.parseInt(session.getSessionOutDuration()) * 60 * 1000);
                            startService(intent);
                            // A screen closed before the reply came keeps no receiver.
                            if (!isDestroyed()) registerReceiver(countdownReceiver, new IntentFilter(
                                    "org.pooka.countdown_br"));
                        }
                    }

                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e("error2", t.getMessage());
            }
        });

    }



    /**
     * Relies on the fields set in onCreate (historyStore, entries, emptyView, historyList,
     * context). Calling it before onCreate has run fails.
     */
    public void refreshHistory() {



        // A null list and an empty list both hide the list and show the "No call history!" text.
        List<CallRecord> callRecords = historyStore.getCallHistory();

                if (callRecords != null) {
                    if (callRecords.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.GONE);
                        emptyView.setText("No call history!");
                    } else {
                        emptyView.setVisibility(View.GONE);
                        historyList.setVisibility(View.VISIBLE);
                        // Cleared in place rather than replaced, because the item click listener
                        // reads this same list by position.
                        entries.clear();
                        for (int i = 0; i < callRecords.size(); i++) {
                            // Each record is copied field by field into a new CallRecord, so the
                            // list holds separate objects from those the database returned.
                            CallRecord entry = new CallRecord();


                            entry.setName(callRecords.get(i).getName());
                            entry.setNumber(callRecords.get(i).getNumber());
                            entry.setDateTime(callRecords.get(i).getDateTime());
                            entry.setUrl(callRecords.get(i).getUrl());
                            entry.setDuration(callRecords.get(i).getDuration());

                            entries.add(entry);

                        }




                         // A new adapter is built and set on every non-empty refresh instead of
                         // notifying the old one. When the result is empty, the previous adapter
                         // stays attached but the list is hidden.
                         adapter = new HistoryAdapter(entries, context);
                        historyList.setAdapter(adapter);
                        historyList.setDivider(null);


                    }

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    historyList.setVisibility(View.GONE);
                    emptyView.setText("No call history!");


                }
    }
   /**
    * Each countdown broadcast triggers a new session extension request through startCounter.
    */
   private  BroadcastReceiver countdownReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startCounter();

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histories);
        // Registered before any view setup and unregistered in onDestroy. startCounter may
        // unregister and re-register it while the screen lives.
        registerReceiver(countdownReceiver, new IntentFilter(
                "org.pooka.countdown_br"));
        // entries, historyStore and context must all be set before refreshHistory below, because
        // that method reads them.
        entries = new ArrayList<>();
        historyStore = new CallHistoryDatabase(getApplicationContext());


        historyList = findViewById(R.id.contacts_list);
        emptyView = findViewById(R.id.empty);
        keyEdit = findViewById(R.id.key);

        addButton = findViewById(R.id.addfab);

        context = this;
        // The search field and add button of the layout are hidden on this screen.
        keyEdit.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);


        backButton = findViewById(R.id.back);
        dialpadButton = findViewById(R.id.dialpad);
        optionButton = findViewById(R.id.option);
        toolbarTitle = findViewById(R.id.toolbarname);
        toolbarTitle.setText("History");


        dialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching to another screen finishes this one, so it does not remain on the back
                // stack.
                Intent intent = new Intent(HistoryActivity.this, HomeActivity.class);

                startActivity(intent);
                finish();
            }
        });
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HistoryActivity.this, ContactActivity.class);

                startActivity(intent);
                finish();
            }
        });


        new AppInitializer(context);


        refreshHistory();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                Log.e("search", "here---------------- listener");

                // Spaces are stripped before the number is passed as the "number" extra, so "12 34
                // 56" becomes "123456".
                String number = entries.get(position).getNumber().replace(" ", "");

                    Intent intent = new Intent(HistoryActivity.this, DialerActivity.class);
                    intent.putExtra("number", number);
                    startActivity(intent);
                    finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Wrapped in a try because the receiver may already be unregistered, for example when
            // startCounter unregistered it and then failed before registering again.
            unregisterReceiver(countdownReceiver);
        }catch (Exception e){}


    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first start the history is loaded twice.
        // Later resumes reload it from the database.
        if (historyList != null) {


            refreshHistory();
        }

    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds the views of one row. getView fills a new holder on every call rather than reading one
     * stored on the row.
     */
    static class HistoryItemHolder {
        TextView nameText;
        TextView numberText;
        TextView dateText;
        TextView durationText;

        CircleImageView avatar;

        ImageView deleteButton;
        CheckBox checkBox;
        LinearLayout rootLayout;
    }

    /**
     * Formats epoch milliseconds in the default time zone and locale. With the pattern used in
     * getView, the output is day-month-year, a 12-hour time and an AM/PM marker.
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return sdf.format(cal.getTime());
    }


    /**
     * Renders rows from the list passed in, which is the activity's entries list. Clearing and
     * refilling entries therefore changes what getCount and getItem return.
     */
    public class HistoryAdapter extends BaseAdapter {
        Context context;
        public List<CallRecord> items;
        HistoryItemHolder holder;

        private ArrayList<CallRecord> itemsCopy;

        /**
         * itemsCopy is a snapshot taken at construction, so later changes to items do not reach
         * it.
         */
        public HistoryAdapter(List<CallRecord> items, Context context) {
            this.items = items;
            this.context = context;
            this.itemsCopy = new ArrayList<CallRecord>();
            this.itemsCopy.addAll(this.items);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a record is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View rowView;

            // convertView is a recycled row offered by the ListView. A new row is inflated only
            // when none is offered.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.contactsview, null);
                Log.e("Inside", "here--------------------------- In view1");
            } else {

                rowView = convertView;
                Log.e("Inside", "here--------------------------- In view2");
            }

            holder = new HistoryItemHolder();


            holder.nameText = rowView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.check);


            holder.numberText = (TextView) rowView.findViewById(R.id.no);


            holder.dateText = rowView.findViewById(R.id.date);
            holder.durationText = rowView.findViewById(R.id.duration);

            holder.avatar = (CircleImageView) rowView.findViewById(R.id.image);
            holder.deleteButton = rowView.findViewById(R.id.del);
            holder.rootLayout = (LinearLayout) rowView.findViewById(R.id.root);
            // Date and duration are made visible on every bind, whatever state a recycled row was
            // left in.
            holder.dateText.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);


            final CallRecord record = items.get(position);


            holder.nameText.setText(record.getName());
            holder.numberText.setText(record.getNumber());

            // The date-time string is parsed as epoch milliseconds for display. The same string
            // also keys the deletion below.
            holder.dateText.setText(formatTime(Long.valueOf(record.getDateTime()), "dd-MM-yyyy , hh:mm:ssa"));
            holder.durationText.setText(record.getDuration());
            holder.deleteButton.setVisibility(View.VISIBLE);
            if (record != null) {
                if (record.getUrl() != null) {

                    if (record.getUrl().equals("nil")) {
                        holder.avatar.setImageResource(R.drawable.contactavatar);

                    } else {
                        try {
                            if (record.getUrl().length() > 4) {
                                Uri uri = Uri.parse(record.getUrl());
                                holder.avatar.setImageURI(uri);
                            } else {
                                holder.avatar.setImageResource(R.drawable.contactavatar);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.contactavatar);

                        }
                    }
                } else {
                    holder.avatar.setImageResource(R.drawable.contactavatar);
                }
            } else {
                holder.avatar.setImageResource(R.drawable.contactavatar);
            }

            // A new listener is set on each bind and captures this row's record, so a recycled row
            // deletes the record it now shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View dialogLayout = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);

                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.setView(dialogLayout);
                    Button yes = (Button) dialogLayout.findViewById(R.id.b_yes);
                    Button no = (Button) dialogLayout.findViewById(R.id.b_no);

                    TextView content = (TextView) dialogLayout.findViewById(R.id.content);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    content.setText("Do you want to delete this item?");

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            if (historyStore != null) {
                                // Deletion is keyed by the record's date-time string.
                                // refreshHistory then rebuilds entries and a new adapter from the
                                // database.
                                historyStore.deleteCall(record.getDateTime());
                                refreshHistory();

                            }
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();


                }
            });
            rowView.setTag(record);
            // Even positions get a transparent background and odd positions light blue. The color
            // is set on every bind, so a recycled row takes the color of its new position.
            if (position % 2 == 0) {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#E7F7FF"));

            }


            return rowView;
        }
    }

}
