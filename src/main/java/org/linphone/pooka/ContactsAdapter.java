/*
 * ListView adapter that turns each Contact into a row with name, number, avatar and a checkbox
 * mirroring its selected flag. It reads straight from the list it was given, so getCount and
 * getView see later changes to that list. originalContacts is a separate shallow copy taken at
 * construction.
 */
package org.linphone.pooka;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pookaonline.pooka.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter
{
    Context context;
    public List<Contact> contacts;
    ViewHolder viewHolder;

    private ArrayList<Contact> originalContacts ;
    
    public ContactsAdapter(List<Contact> contacts,Context context)
    {
        this.contacts = contacts;
        this.context = context;

         // A new list holding the same Contact objects, so adds or removes on contacts leave it
         // untouched, but edits to a Contact show in both.
         originalContacts = new ArrayList<Contact>();
         originalContacts.addAll(contacts);
        
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it changes whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
         
        // A recycled row view from the ListView is reused, and only a null one is inflated from
        // contactsview.
        if(view == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.contactsview, null);
             Log.e("Inside", "here--------------------------- In view1");
        }
        else
        {
            Log.e("Inside", "here--------------------------- In view2");
        }
        
        // A fresh holder and fresh findViewById lookups run on every call and overwrite the
        // viewHolder field. The view's tag stores the Contact, not the holder.
        viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) view.findViewById(R.id.name);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check);
        viewHolder.numberView = (TextView) view.findViewById(R.id.no);
        viewHolder.avatar = (CircleImageView) view.findViewById(R.id.image);
        viewHolder.rootLayout = (LinearLayout) view.findViewById(R.id.root);
        
        final Contact contact = contacts.get(position);
        
        viewHolder.nameView.setText(contact.getName());
        viewHolder.checkBox.setChecked(contact.getSelected());
        viewHolder.numberView.setText(contact.getNumber());
        
       
        // Falls back to the default avatar both when the photo is null and when setting the bitmap
        // throws.
        try {
            if(contact.getPhoto()!=null) {
                viewHolder.avatar.setImageBitmap(contact.getPhoto());
            }
            else {
                viewHolder.avatar.setImageResource(R.drawable.contactavatar);
            }
        } catch (Exception e)
        {
            viewHolder.avatar.setImageResource(R.drawable.contactavatar);
            e.printStackTrace();
        }
           
        Log.e("Image Thumb", "--------------"+contact.getPhoto());
        
        view.setTag(contact);

        // Alternating backgrounds: even positions 0, 2, 4 are fully transparent, and odd positions
        // 1, 3, 5 get the E7F7FF tint.
        if(position%2==0)
        {
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        else
        {
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#E7F7FF"));
        }
        
        return view;
    }

    static class ViewHolder
    {
        TextView nameView;
        LinearLayout rootLayout;
        CheckBox checkBox;
        TextView numberView;
        CircleImageView avatar;
    }
    
}
