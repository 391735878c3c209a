/*
 * Reads mobile numbers and e-mail entries from the contacts provider into sets of EmaContacts, and
 * loads a contact photo as a Bitmap. The two set methods add into instance fields, so repeated
 * calls on one object accumulate rows, and whether repeats collapse depends on EmaContacts
 * equality. Both query through the activity's managed cursor, which the activity closes with its
 * lifecycle, while getContactPicture closes its own cursor.
 */
package com.zalvovan.ema.util.system;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalvovan.ema.data.model.EmaContacts;

import java.util.HashSet;
import java.util.Set;

public class ContactSet {

    private Set<EmaContacts> contactsSet = new HashSet<EmaContacts>();
    private Set<EmaContacts> emailSet = new HashSet<EmaContacts>();

    /**
     * Looks up one data row by id, reads its photo blob and decodes it. Returns null when there is
     * no row, no blob, or bytes that do not decode; contactId must be a decimal number or
     * parseLong throws.
     */
    public static Bitmap getContactPicture(Context context, String contactId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(contactId));

        Cursor cursor = resolver.query(uri, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);

        Bitmap b_picture = null;

        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    b_picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } finally {
            // The cursor is closed even if reading or decoding throws.
            cursor.close();
        }

        return b_picture;
    }



    @SuppressWarnings("deprecation")
    public Set<EmaContacts> getContactSet(Activity act) {

        Uri uri = Phone.CONTENT_URI;
        String[] projection = new String[] {Phone.NUMBER,
                Phone.DISPLAY_NAME,
                Phone.TYPE,
                Phone.PHOTO_ID};

        // No selection or sort order, so every phone row of every contact is read.
        Cursor cursor = act.managedQuery(uri, projection, null, null, null);

        if(cursor.moveToFirst()) {
            do {
                int Type_index = cursor.getColumnIndex(Phone.TYPE);
                String Type = cursor.getString(Type_index);
                // TYPE comes back as a string and is parsed to compare with the type constants;
                // only mobile rows are kept.
                int ContactType = Integer.parseInt(Type);

                if(ContactType == Phone.TYPE_MOBILE) {
                    EmaContacts contacts = new EmaContacts();

                    int index = cursor.getColumnIndex(Phone.NUMBER);
                    String phoneNumber = cursor.getString(index);

                    // Only spaces are removed, e.g. "12 34" becomes "1234"; dashes and other
                    // separators remain.
                    if(phoneNumber != null && phoneNumber.contains(" ")) {
                        phoneNumber = phoneNumber.replaceAll(" ", "");
                    }

                    if(phoneNumber != null) {
                        contacts.setNumber(phoneNumber);
                    }

                    int nameindex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                    String display_name = cursor.getString(nameindex);

                    int phoneIdindex = cursor.getColumnIndex(Phone.PHOTO_ID);
                    String photo_id = cursor.getString(phoneIdindex);

                    if(display_name != null) {
                        contacts.setDisplayName(display_name);
                    }

                    if(photo_id != null) {
                        contacts.setPhotoId(photo_id);
                    }

                    // A row is kept only with both a number and a name; the photo id is optional.
                    if(phoneNumber != null && display_name != null) {
                        contactsSet.add(contacts);
                    }
                }
            } while (cursor.moveToNext());
        }

        return contactsSet;
    }

    @SuppressWarnings("deprecation")
    public Set<EmaContacts> getEmailSet(Activity act) {

        String[] projection = new String[] {Email.DISPLAY_NAME,
                Email.DATA,
                Email.PHOTO_ID};

        Uri EmailCONTENT_URI =  Email.CONTENT_URI;
        Cursor cursor = act.managedQuery(EmailCONTENT_URI,projection,null,null,null);

        if(cursor.moveToFirst()) {
            do {
                EmaContacts contacts = new EmaContacts();

                String display_name = cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME));

                if(display_name != null) {
                    contacts.setDisplayName(display_name);
                }

                // The e-mail address from Email.DATA is stored through setNumber, so callers read
                // it from the number field.
                String phoneNumber = cursor.getString(cursor.getColumnIndex(Email.DATA));

                if(phoneNumber != null) {
                    contacts.setNumber(phoneNumber);
                }

                String photo_id = cursor.getString(cursor.getColumnIndex(Email.PHOTO_ID));

                if(photo_id != null) {
                    contacts.setPhotoId(photo_id);
                }


                // As with phone rows, both name and address are required.
                if(display_name != null && phoneNumber != null) {
                    emailSet.add(contacts);
                }
            } while(cursor.moveToNext());
        }

        return emailSet;
    }
}
