/*
 * Wrapper for one list of contacts, and the getter returns the stored list itself, not a copy.
 */
package org.linphone.pooka;

import java.util.ArrayList;

public class ContactList
{

    ArrayList<Contact> contacts;

    public ArrayList<Contact> getContacts()
    {
        return this.contacts;
    }

    public void setContacts(ArrayList<Contact> contacts)
    {
        this.contacts = contacts;
    }
}
