/*
 * Lists the notifications held in NotificationDatabase. onCreate registers a countdown receiver,
 * prepares a spinner and starts LoadNotificationsTask. That task reads the database off the UI
 * thread and then either shows a not-found text or binds a NotificationAdapter to the
 * RecyclerView. Tapping a row's image opens a dialog with the full picture loaded by Picasso. The
 * receiver drives refreshCountdown, which extends the session and restarts CounterService;
 * onDestroy removes the receiver.
 */
package org.linphone.pooka;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pookaonline.pooka.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Starts as an empty list and is replaced by the background read; onPostExecute reads it on
     * the UI thread.
     */
    List<NotificationItem> notifications;
    NotificationDatabase repository;
    ProgressDialog progressDialog;
    ImageView backButton;
    private BroadcastReceiver countdownReceiver;
    RecyclerView recyclerView;
    TextView notFoundText;

    public NotificationActivity() {
        // Extends the session whenever the countdown broadcast arrives
        countdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCountdown();
            }
        };
    }

    /**
     * Follows the same flow as the login screen's countdown. On a 200 with a true result it stops
     * CounterService and this receiver and restarts the service with the session length in
     * milliseconds. It registers the receiver again only if the activity still exists. Errors are
     * only logged.
     */
    private void refreshCountdown() {
        final UserSession session = new UserSession(this);
        Call<ApiResponse> call = ApiClient.getRetrofit().create(ApiService.class).
                extendSession("application/json", "Bearer " + session.getToken(), session.getCountryId());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                try {
                    if (response.code() == 200 && response.body().getResult()) {
                        try {
                            stopService(new Intent(NotificationActivity.this, CounterService.class));
                            unregisterReceiver(countdownReceiver);
                        } catch (Exception e) {
                        }
                        // A stored duration of "10" gives 10 × 60 × 1000 = 600000 ms. A value that
                        // is not a number throws after the service and receiver were stopped, so
                        // neither comes back.
                        int durationMillis = Integer.parseInt(session.getSessionOutDuration()) * 60 * 1000;
                        Intent intent = new Intent(NotificationActivity.this, CounterService.class);
                        intent.putExtra("start_count", durationMillis);
                        startService(intent);
                        // A screen closed before the reply came keeps no receiver.
                        if (!isDestroyed()) ContextCompat.registerReceiver(NotificationActivity.this, countdownReceiver,
                                new IntentFilter("org.pooka.countdown_br"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                // A failed request leaves the receiver registered for the next broadcast.
                Log.e("error2", t.getMessage());

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Registered before loading starts, so a broadcast during the read is still handled.
        ContextCompat.registerReceiver(this, countdownReceiver, new IntentFilter("org.pooka.countdown_br"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        notFoundText = (TextView) findViewById(R.id.not_found);
        backButton = (ImageView) findViewById(R.id.back);
        // The spinner is configured here but shown, with its layout, only in the task's
        // onPreExecute, on the UI thread before loading starts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.setMessage(null);
        notifications = new ArrayList<>();
        repository = new NotificationDatabase(this);
        // Loading starts at once, and the spinner it shows blocks input until onPostExecute
        // dismisses it.
        new LoadNotificationsTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(countdownReceiver);

        } catch (Exception e) {

        }
    }

    /**
     * Binds each NotificationItem's message and image URL to a row; it keeps the list it was given
     * rather than copying it.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
        private List<NotificationItem> items;
        private LayoutInflater inflater;

        NotificationAdapter(Context context, List<NotificationItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(NotificationAdapter.NotificationViewHolder holder, final int position) {

            // A failing row is swallowed so binding carries on, and that row's text or image stays
            // as it was.
            try {
                holder.messageText.setText(items.get(position).getMessage());
                Picasso.get().load(items.get(position).getUrl()).into(holder.avatarImage);
            } catch (Exception e) {

            }

            // Uses the position given at bind time. An empty URL opens nothing; any other URL
            // shows the full image in a dialog.
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!items.get(position).getUrl().equals("")) {
                        View view = LayoutInflater.from(NotificationActivity.this).inflate(R.layout.activity_offer, null);
                        final AlertDialog dialog = new AlertDialog.Builder(NotificationActivity.this).create();
                        ImageView offerImage = (ImageView) view.findViewById(R.id.offer);
                        ImageView closeButton = (ImageView) view.findViewById(R.id.close_offer);
                        closeButton.setVisibility(View.VISIBLE);
                        Picasso.get().load(items.get(position).getUrl()).into(offerImage);

                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setView(view);

                        view.findViewById(R.id.close_offer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            });
        }

        @Override
        public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent gives the row its layout params, and attachToRoot is false because
            // RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.notification_items, parent, false);
            return new NotificationAdapter.NotificationViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows the size of the list passed in.
            return this.items.size();
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            CircleImageView avatarImage;

            TextView messageText;

            NotificationViewHolder(View view) {
                super(view);
                messageText = (TextView) view.findViewById(R.id.message);
                avatarImage = (CircleImageView) view.findViewById(R.id.image);
            }
        }
    }

    /**
     * doInBackground reads the database off the UI thread, while onPreExecute and onPostExecute
     * run on the UI thread and handle the spinner and views.
     */
    class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            notifications = repository.getNotifications();
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // Set once shown, so that the dialog's own content does not replace it.
            progressDialog.setContentView(R.layout.progressbar);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed before the list is checked, so it closes whether or not anything was
            // found.
            progressDialog.dismiss();
            super.onPostExecute(aVoid);

            // An empty result shows the not-found text and hides the list. Otherwise a new layout
            // manager and adapter are set each time this runs.
            if (notifications.size() == 0) {
                notFoundText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                notFoundText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(manager);
                NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, notifications);
                recyclerView.setAdapter(adapter);
            }
        }

    }
}
