/*
 * Address-book entry with name, number, optional photo and a selection flag that ContactsAdapter
 * shows as a checkbox.
 */
package org.linphone.pooka;

import android.graphics.Bitmap;

public class Contact
{
 
    String name;
    String number;
    Bitmap photo;
    Boolean selected = false;
  
    public void setPhoto(Bitmap photo)
    {
        this.photo = photo;
    }
    
    public String getName()
    {
        return name;
    }

    public String getNumber()
    {
        return number;
    }
        
    public Bitmap getPhoto()
    {
        return photo;
    }
 
    /**
     * Identity is the number alone. Two contacts with the same number but different names or
     * photos are equal, and so are two with null numbers. hashCode uses the same field, which
     * keeps HashSet and HashMap consistent.
     */
    @Override
    public boolean equals(Object another)
    {
        if (!(another instanceof Contact)) return false;
        Contact that = (Contact)another; 
        return java.util.Objects.equals(that.getNumber(), number);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hashCode(number);
    }

    
    public Boolean getSelected()
    {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    
    public void setNote(String note) {
       
    }
}
