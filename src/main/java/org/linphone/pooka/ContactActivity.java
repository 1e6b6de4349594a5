/*
 * Shows a contact list that starts from a Gson-decoded list saved in shared preferences. As the
 * user types into the search field, it switches to live matches from the device's phone contacts.
 * contacts is the list on screen and storedContacts is the saved one; refreshList and
 * searchContacts swap between them, each building a fresh adapter, and the row click reads
 * contacts to pass a number to DialerActivity. The countdown receiver is registered in onCreate
 * and unregistered in onDestroy. Each broadcast asks the server to extend the session and, on
 * success, restarts CounterService so a new countdown begins.
 */
package org.linphone.pooka;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.pookaonline.pooka.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.activities.HomeActivity;

/**
 * Lists contacts from the "contactlist" preference, searches the device's phone contacts, and
 * renews the session whenever CounterService sends its countdown broadcast.
 */
public class ContactActivity extends AppCompatActivity {

    ListView contactsList;
    TextView toolbarTitle;
    ImageView addButton, backButton, dialpadButton;
    Cursor cursor;
    EditText searchInput;
    TextView emptyView;
    ContentResolver contentResolver;
    ArrayList<Contact> contacts;
    ArrayList<Contact> storedContacts;
    ContactsAdapter adapter;
    Context context;

    /**
     * Registered in onCreate and again after each successful extension. CounterService sends this
     * action two minutes before the session ends, so each broadcast triggers one renewal request.
     */
    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            startCountdown();

        }
    };

    /**
     * Asks the server to extend the session with the stored bearer token and country id. Only an
     * HTTP 200 whose body reports a true result restarts the countdown; any other reply leaves the
     * service and the receiver as they were. A null body or a session length that is not a number
     * throws inside the try and is only logged.
     */
    private void startCountdown() {
        final UserSession session = new UserSession(ContactActivity.this);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        retrofit2.Call<ApiResponse> call = apiService.extendSession("application/json", "Bearer " + session.getToken(), session.getCountryId());
        call.enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResult()) {

                            // Stopping the service cancels both of its timers in its onDestroy, so
                            // the old close-app countdown cannot fire after the restart.
                            // unregisterReceiver throws for a receiver that is not registered, and
                            // the empty catch absorbs that.
                            try {
                                stopService(new Intent(ContactActivity.this, CounterService.class));
                                unregisterReceiver(countdownReceiver);
                            } catch (Exception ex) {}

                            Intent svc = new Intent(ContactActivity.this, CounterService.class);
                            // The session length is in minutes and the service counts
                            // milliseconds. A value of "15" gives 15 * 60 * 1000 = 900000, so the
                            // next renewal broadcast comes after 780000 ms and the close-app one
                            // after 900000 ms.
                            svc.putExtra("start_count", Integer.parseInt(session.getSessionOutDuration()) * 60 * 1000);
                            startService(svc);
                            // A screen closed before the reply came keeps no receiver.
                            if (!isDestroyed()) registerReceiver(countdownReceiver, new IntentFilter("org.pooka.countdown_br"));
                        }
                    }

                } catch (Exception ex) {
                    Log.e("error", ex.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                // A network or conversion failure is only logged. No retry is scheduled, so the
                // countdown is not restarted.
                Log.e("error2", t.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);

        // Paired with the unregister in onDestroy; startCountdown also unregisters and
        // re-registers this same receiver.
        registerReceiver(countdownReceiver, new IntentFilter("org.pooka.countdown_br"));

        contacts = new ArrayList<Contact>();
        contentResolver = getContentResolver();
        contactsList = (ListView) findViewById(R.id.contacts_list);
        addButton = (ImageView) findViewById(R.id.addfab);
        searchInput = (EditText) findViewById(R.id.key);
        emptyView = (TextView) findViewById(R.id.empty);
        backButton = (ImageView) findViewById(R.id.back);
        context = getApplicationContext();
        dialpadButton = (ImageView) findViewById(R.id.dialpad);
        ImageView imgOption = (ImageView) findViewById(R.id.option);
        toolbarTitle = (TextView) findViewById(R.id.toolbarname);

        toolbarTitle.setText("Contacts");


        SharedPreferences prefs;

        prefs = getSharedPreferences("contactlist",
                Context.MODE_PRIVATE);

        // An empty default means nothing has been saved. Gson returns null for empty input, and
        // the null check below turns that into an empty list.
        String contactListStr = prefs.getString("contact", "");

        Gson gson = new Gson();

        ContactList list = gson.fromJson(contactListStr, ContactList.class);

        // refreshList shows the stored list again; contacts is the list shown, which the item click
        // handler reads, and searchContacts replaces it with the matches.
        contacts = storedContacts = list == null ? new ArrayList<Contact>() : list.getContacts();

        // Opens HomeActivity and finishes this screen, so it is not kept on the back stack.
        dialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ContactActivity.this, HomeActivity.class);
                ContactActivity.this.startActivity(myIntent);
                ContactActivity.this.finish();

            }
        });

        new AppInitializer(context);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the whole stored list. Any other text queries the contacts
                // provider.
                if (s.length() != 0) {
                    searchContacts(s.toString());
                } else {
                    refreshList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens the system insert-contact screen with a blank name under request code 323. Coming
        // back here runs onResume, which shows the stored list again rather than the device's
        // contacts.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent add_contact = new Intent(Intent.ACTION_INSERT);
                add_contact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                add_contact.putExtra(ContactsContract.Intents.Insert.NAME, "");
                startActivityForResult(add_contact, 323);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.this.finish();
            }
        });

        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("search", "here---------------- listener");
                // The position indexes the shown list that the adapter was built from, so it
                // matches the tapped row. Spaces are removed before the number goes to
                // DialerActivity under "number".
                String number = contacts.get(position).getNumber();
                number = number.replace(" ", "");

                Intent myIntent = new Intent(ContactActivity.this, DialerActivity.class);
                myIntent.putExtra("number", number);
                ContactActivity.this.startActivity(myIntent);
                ContactActivity.this.finish();
            }
        });

        contactsList.setFastScrollEnabled(true);
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, and the empty catch lets
     * destruction go on in that case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(countdownReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the list from storedContacts each time the screen comes back. This drops any search
     * matches on screen, while the search field keeps its text.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (contactsList != null) {
            refreshList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cursor != null)
            cursor.close();
    }


    public void refreshList() {

        // Builds a new adapter instead of notifying the old one, and shows the list in place of a
        // search's empty text. Clearing FLAG_NOT_TOUCHABLE lets the window take touches again.
        contacts = storedContacts;
        adapter = new ContactsAdapter(contacts, context);
        contactsList.setAdapter(adapter);
        contactsList.setDivider(null);
        emptyView.setVisibility(View.GONE);
        contactsList.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    String searchText;

    /**
     * Queries the phone-number rows of the contacts provider for names or numbers containing the
     * keyword, normalizes each number, and shows the results through ContactListAdapter, which
     * highlights the match. A keyword containing an apostrophe skips the whole search and leaves
     * the current list and views unchanged.
     */
    public void searchContacts(String keyword) {

        if (!keyword.contains("'")) {

            final String searchKeyword = "%" + keyword.replaceAll("'", "'") + "%";

            // ContactListAdapter.getView reads searchText when it draws a row to find the part to
            // highlight, so it must be set before that adapter is attached.
            searchText = keyword;

            // The pattern ends up wrapped in % twice, so "ann" becomes like'%%ann%%'. That matches
            // any display name or data1 value (the number column for these rows) containing "ann",
            // ignoring case for ASCII letters as SQLite LIKE does. No sort order is given.
            String strContactselection = "display_name like'%" + searchKeyword + "%'" + " OR " + "data1" + " like'%" + searchKeyword + "%'";
            String[] strContactProjection = new String[]{"data1", "display_name", "photo_thumb_uri", "contact_id"};
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    , strContactProjection
                    , strContactselection
                    , null
                    , null);


            if (cursor != null) {
                Log.e("count", "" + cursor.getCount());
                // With no rows, the list is hidden, the empty text is shown, and the cursor is
                // closed before returning. contacts is never touched, so it still holds the
                // previous list.
                if (cursor.getCount() != 0) {
                    emptyView.setVisibility(View.GONE);
                    contactsList.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    contactsList.setVisibility(View.GONE);
                    emptyView.setText("No search result!");
                    cursor.close();

                    return;
                }
            } else {
                // A null cursor shows the empty view without setting its text, so it keeps
                // whatever text it last had.
                emptyView.setVisibility(View.VISIBLE);
                contactsList.setVisibility(View.GONE);

                return;
            }


            // The shown list is replaced only after the query returned rows.
            contacts = new ArrayList<Contact>();
            while (cursor.moveToNext()) {

                Bitmap bitmapImg = null;
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Normalization example: "+44 20-7946 0000" loses its whitespace to become
                // "+4420-79460000", then loses every '+', ',' and '-' to become "442079460000".
                String noWhiteSpace = number.replaceAll("\\s+", "");
                String finalNumber = noWhiteSpace.replaceAll("[+,-]", "");

                // A leading "00" is dropped, so "00441234" becomes "441234". A number shorter than
                // two characters makes substring throw; the catch absorbs that and the number
                // stays as it was.
                try {
                    String first2 = finalNumber.substring(0, 2);
                    if (first2.equals("00")) {
                        finalNumber = finalNumber.substring(2);
                    }

                } catch (Exception ex) {
                }

                String img = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                // A thumbnail that cannot be read prints its stack trace and leaves the photo
                // null, so the row falls back to the default avatar.
                try {
                    if (img != null) {
                        bitmapImg = MediaStore.Images.Media.getBitmap(contentResolver,
                                Uri.parse(img));

                    } else {
                        Log.e("No Image Thumb", "--------------");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Contact cont = new Contact();
                cont.setPhoto(bitmapImg);
                cont.setName(name);
                cont.setNumber(finalNumber);
                // The provider's contact id is kept in the note field, and the stored number is
                // the normalized one.
                cont.setNote(id);
                cont.setSelected(false);

                // A contact is added only when no equal Contact, by Contact's equals, is already
                // in the list.
                if (!contacts.contains(cont)) {
                    contacts.add(cont);
                }
            }
            cursor.close();

            // This local adapter is a different class from the one refreshList uses. The contacts
            // field now holds the matches, so positions from the click handler index the same list
            // the rows show.
            ContactListAdapter adapter = new ContactListAdapter(contacts, context);
            contactsList.setAdapter(adapter);
            contactsList.setDivider(null);
        }
    }

    /**
     * Row adapter for search results. It fills the contactsview layout with the checkbox state,
     * the photo or a default avatar, and the name and number, painting the first case-insensitive
     * occurrence of the outer searchText in bold blue in each. It reuses ContactsAdapter's
     * ViewHolder type but looks up the views again on every call, and tags each row view with its
     * Contact.
     */
    public class ContactListAdapter extends BaseAdapter {

        public List<Contact> contacts;
        Context context;

        ContactsAdapter.ViewHolder viewHolder;
        private ArrayList<Contact> contactsCopy;

        public ContactListAdapter(List<Contact> persons, Context context) {
            this.contacts = persons;
            this.context = context;
            this.contactsCopy = new ArrayList<>();
            this.contactsCopy.addAll(contacts);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            View rowView;
            // A recycled row handed in by the ListView is reused; the layout is inflated only when
            // that view is null.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.contactsview, null);
                Log.e("Inside", "here--------------------------- In view1");

            } else {
                Log.e("Inside", "here--------------------------- In view2");
                rowView = view;
            }

            viewHolder = new ContactsAdapter.ViewHolder();

            viewHolder.nameView = rowView.findViewById(R.id.name);
            viewHolder.checkBox = rowView.findViewById(R.id.check);
            viewHolder.numberView = rowView.findViewById(R.id.no);
            viewHolder.avatar = rowView.findViewById(R.id.image);
            viewHolder.rootLayout = rowView.findViewById(R.id.root);

            Contact contact = contacts.get(position);

            viewHolder.checkBox.setChecked(contact.getSelected());

            if (contact.getPhoto() != null) {
                // Any exception while setting the bitmap falls back to the default avatar.
                try {
                    viewHolder.avatar.setImageBitmap(contact.getPhoto());
                } catch (Exception ex) {
                    viewHolder.avatar.setImageResource(R.drawable.contactavatar);
                }
            } else {
                viewHolder.avatar.setImageResource(R.drawable.contactavatar);

            }
            Log.e("Image Thumb", "--------------" + contact.getPhoto());


            // Example: name "Anna Smith" with searchText "sm" gives startPos 5 and endPos 7, so
            // "Sm" is drawn bold blue. When there is no occurrence, indexOf returns -1 and the
            // plain name is shown. Both sides are lowercased in Locale.US, so the device locale
            // does not change the comparison.
            int startPos = contact.getName().toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
            int endPos = startPos + searchText.length();

            if (startPos != -1) {

                Spannable spannable = new SpannableString(contact.getName());

                // A ColorStateList with a single empty state set matches every state, so the
                // highlight is blue whether or not the row is pressed or selected.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.BLUE});
                // A size of -1 leaves the text size unchanged; only the style and color are
                // applied.
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.nameView.setText(spannable);

            } else {

                viewHolder.nameView.setText(contact.getName());

            }


            // The number is highlighted the same way, but against the stored normalized form
            // rather than the provider's raw value.
            int numberStartPos = contact.getNumber().toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
            int numberEndPos = numberStartPos + searchText.length();

            if (numberStartPos != -1) {

                Spannable spannable = new SpannableString(contact.getNumber());

                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.BLUE});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                spannable.setSpan(highlightSpan, numberStartPos, numberEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.numberView.setText(spannable);

            } else {

                viewHolder.numberView.setText(contact.getNumber());
            }


            rowView.setTag(contact);

            // Even positions get a transparent background and odd positions a light blue, so rows
            // alternate. The color is set on every call because a recycled view keeps its previous
            // one.
            if (position % 2 == 0) {

                viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));

            } else {
                viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#E7F7FF"));
            }

            return rowView;
        }


    }


}
