/*
 * Holds one scanned business card and converts it to other forms: a ContentValues row for the
 * app's database, a raw contact in the Android contacts provider, a CSV row or file, and vCard 3.0
 * text or file; importCSV goes the other way and builds cards from a CSV file. Each export that
 * needs fields by kind first calls fieldTypeGroup, which sorts the entries of fields into the
 * typed FieldList members. It then builds its output from those lists and ends with fieldTypeFree,
 * which empties them and sets them to null. Because that temporary state is shared, those exports
 * run while holding this object's lock. Contact writes send batches of ContentProviderOperations
 * and record the resulting raw contact id in contactId and through BizcardManager.
 */
package com.fenvatia.android.bcr.vo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.ContactsManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.StringUtil;
import com.telvanex.webview.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 名片 vo
 */
public class Bizcard {

    /**
     * Row id of the card. getContentValues leaves it out and getContentValues2 adds it as _ID;
     * insertContacts passes it to BizcardManager when the linked contact changes.
     */
    public long id;

    public boolean isChecked = false;

    public int type = 0;

    public int display = 0;

    /**
     * Creation time as yyyy-MM-dd HH:mm:ss text, set by the constructor; updateDate starts equal
     * to it.
     */
    public String createDate;

    public String updateDate;

    public String imagePath;

    public int imageDegrees = 0;

    /**
     * Image bytes saved in the ICON column; when non-empty, insertOrUpdateContacts also writes
     * them as the contact's photo.
     */
    public byte[] icon;

    /**
     * Id of the linked raw contact, -1 when there is none. It is saved under the EXPORTED column
     * and handed to ContactsManager.getContactId before each contacts write.
     */
    public long contactId = -1;

    public boolean syncVCardStatus = false;

    public boolean syncThumbStatus = false;

    public int syncVersion = 0;

    public int visibleLevel = 0;

    public int isValid = 0;

    public String pimUser;

    public String contactsAccountName;

    /**
     * Free text, saved as an empty string when null. It is written to CSV cell 12 (备注) and filled
     * from the note column on CSV import; it is never written to the vCard.
     */
    public String note;

    public String pinYin;

    public int cardType = 0;

    /**
     * The card's recognized entries in order, and the only source that fieldTypeGroup reads. CSV
     * import fills it, and the sort, display and filter columns saved by getContentValues are read
     * from values held on it.
     */
    public FieldList fields = new FieldList();

    public FieldList delFields = new FieldList();

    public FieldList toolBarTel = new FieldList();

    public FieldList toolBarSms = new FieldList();

    public FieldList toolBarEmail = new FieldList();

    public FieldList toolBarWeb = new FieldList();

    public FieldList toolBarAddress = new FieldList();

    public FieldList toolBarJob = new FieldList();

    /**
     * From here down to memo, the typed lists are non-null only between fieldTypeGroup and
     * fieldTypeFree. Reading one outside that window throws a NullPointerException.
     */
    public FieldList name = null;

    public FieldList nameFirst = null;

    public FieldList nameLast = null;

    public FieldList designation = null;

    public FieldList title = null;

    public FieldList department = null;

    public FieldList company = null;

    public FieldList address = null;

    public FieldList postcode = null;

    public FieldList city = null;

    public FieldList state = null;

    public FieldList country = null;

    public FieldList pobox = null;

    public FieldList tel = null;

    public FieldList telHome = null;

    public FieldList telMobile = null;

    public FieldList did = null;

    public FieldList fax = null;

    public FieldList pager = null;

    public FieldList email = null;

    public FieldList web = null;

    public FieldList taxcode = null;

    public FieldList account = null;

    public FieldList bank = null;

    public FieldList cheque = null;

    public FieldList telegraph = null;

    public FieldList telex = null;

    public FieldList icq = null;

    public FieldList extra = null;

    public FieldList memo = null;

    public String sortKeyName;

    public String sortKeyNamePinYin;

    public String sortKeyCorp;

    public String sortKeyCorpPinYin;

    public String sortKeyDate;

    /**
     * These display copies are separate from the values on fields that getContentValues saves.
     * getSendToMessage reads displayName, displayMobile and displayCompany from here.
     */
    public String displayName;

    public String displayMobile;

    public String displayCompany;

    public String displayDepartment;

    public String filterString;

    public Field ymName;

    public Field ymBirth;

    public Field ymSex;

    public Field ymEthnicity;

    public Field ymAddress;

    public Field ymCardNo;

    public Field ymPeriod;

    public Field ymAuthority;

    public Field ymMemo;

    public int ymCardType;

    public String searchInfo1;

    public String searchInfo2;

    public boolean isUpload;

    public Bizcard() {
        // Stamps both dates with the current time in the default time zone. sortKeyDate keeps the
        // first 10 characters, the yyyy-MM-dd part only.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createDate = sdf.format(new Date());
        updateDate = createDate;
        sortKeyDate = createDate.substring(0, 10);
    }

    /**
     * Maps the card onto the database columns, without _ID. fields.getDisplayStr() runs before
     * namePinyin, displayName, filterString and the other values are read from fields. Those
     * values, not this object's own sortKey and display members, go into the sort, display and
     * filter columns.
     */
    public ContentValues getContentValues() {
        fields.getDisplayStr();
        ContentValues values = new ContentValues();
        values.put("TYPE", type);
        values.put("DISPLAY", display);
        values.put("CREATE_DATE", createDate);
        values.put("UPDATE_DATE", updateDate);
        values.put("IMAGE_PATH", imagePath);
        values.put("ICON", icon);
        values.put("EXPORTED", contactId);
        values.put("CONTACTS_ACCOUNT_NAME", contactsAccountName);
        values.put("SYNC_VCARD_STATUS", syncVCardStatus);
        values.put("SYNC_THUMB_STATUS", syncThumbStatus);
        values.put("SYNC_VERSION", syncVersion);
        values.put("VISIBLE_LEVEL", visibleLevel);
        values.put("IS_VALID", isValid);
        values.put("PIM_USER", pimUser);
        values.put("NOTE", note == null ? "" : note);
        values.put("PINYIN", pinYin);

        values.put("SORT_KEY_DATE", sortKeyDate);
        values.put("SORT_KEY_NAME", fields.getSortKeyName());
        values.put("SORT_KEY_NAME_PINYIN", fields.namePinyin);
        // The SORT_KEY_COPY columns hold the company sort key and its pinyin, under those column
        // names as they stand.
        values.put("SORT_KEY_COPY", fields.getSortKeyCompany());
        values.put("SORT_KEY_COPY_PINYIN", fields.copyPinyin);
        values.put("DISPLAY_NAME", fields.displayName);
        values.put("DISPLAY_INFO_1", fields.displayMobile);
        values.put("DISPLAY_INFO_2", fields.displayCompany);
        values.put("DISPLAY_INFO_3", fields.displayDepartment);
        values.put("FILTER_STRING", fields.filterString);
        values.put("CARD_TYPE", cardType);
        values.put("IMAGE_DEGREES", imageDegrees);

        // isUpload is stored as 1 or 0, while the two sync statuses are put as booleans.
        values.put("IS_UPLOAD", isUpload ? 1 : 0);
        return values;
    }

    /**
     * Same columns plus _ID taken from id, so the row written carries this card's id.
     */
    public ContentValues getContentValues2() {
        ContentValues values = getContentValues();
        values.put("_ID", id);
        return values;
    }

    /**
     * Returns everything after the first character, or an empty string for null or a name of one
     * character or less. insertOrUpdateContacts uses it as the given name; for example, 张三丰 gives
     * 三丰.
     */
    public String getFirstName(String name) {
        String firstName = "";
        if (name != null && name.length() > 1) {
            firstName = name.substring(1, name.length());
        }
        return firstName;
    }

    /**
     * Returns only the first character, or an empty string for null or empty input; it is used as
     * the family name. For example, 张三丰 gives 张, so together with getFirstName the two parts
     * rejoin to the input.
     */
    public String getLastName(String name) {
        String lastName = "";
        if (name != null && name.length() > 0) {
            lastName = name.substring(0, 1);
        }
        return lastName;
    }

    public String getFirstValueName() {
        return fields.firstValueName;
    }

    public String getFirstValueCompany() {
        return fields.firstValueCompany;
    }

    public String getFirstValueJobTitle() {
        return fields.firstValueJobTitle;
    }

    /**
     * Makes the same call getContentValues makes first, without building a ContentValues.
     */
    public void initDisplayStr() {
        fields.getDisplayStr();
    }

    /**
     * Fills R.string.bcr_send_to_message with displayName, displayMobile and displayCompany in
     * that order, each trimmed. All three must be non-null, because trim on null throws.
     */
    public String getSendToMessage(Context context) {
        return context.getString(R.string.bcr_send_to_message,
                displayName.trim(), displayMobile.trim(), displayCompany.trim());
    }

    @Override
    public String toString() {
        // Returns the same fixed label for every card, so it does not tell cards apart in lists or
        // logs.
        return "识别结果";
    }

    /********************************************* ContactsContract - CONTACT *******************************************/

    public long insertContacts(BaseActivity baseActivity) {
        // Uses the first account of type com.google that AccountManager reports, passing its name
        // and type in a Group as name and other. With no such account, the contact is written
        // without one. Taking the lock again in the overload is allowed because Java monitors are
        // reentrant.
        synchronized (this) {
            Account[] accounts = AccountManager.get(baseActivity).getAccountsByType("com.google");
            long rawContactId = -1;
            if (accounts.length > 0) {
                Group account = new Group();
                account.name = accounts[0].name;
                account.other = accounts[0].type;
                rawContactId = insertContacts(baseActivity, account);
            } else {
                rawContactId = insertContacts(baseActivity, null);
            }
            return rawContactId;
        }
    }

    /**
     * Rewrites or creates the raw contact and returns its id, or -1 when creating it failed. A new
     * id is saved only when it is positive and differs from contactId, both in the database
     * through BizcardManager and on this object.
     */
    public long insertContacts(BaseActivity baseActivity, Group accountGroup) {
        synchronized (this) {
            // A result of -1 from this lookup selects the create path in insertOrUpdateContacts;
            // any other value is treated as an existing raw contact to rewrite.
            long rawContactId = ContactsManager.getContactId(baseActivity, this.contactId);
            if (accountGroup != null) {
                rawContactId = insertOrUpdateContacts(baseActivity, accountGroup.other,
                        accountGroup.name, rawContactId);
            } else {
                rawContactId = insertOrUpdateContacts(baseActivity, null, null, rawContactId);
            }
            // A failed create (-1) leaves contactId and the stored link unchanged.
            if (rawContactId > 0 && rawContactId != this.contactId) {
                BizcardManager.get(baseActivity).updateBizcardContactId(id, rawContactId);
                this.contactId = rawContactId;
            }
            return rawContactId;
        }
    }

    /**
     * Builds the raw contact's data rows from the grouped fields and applies them in one batch.
     * Without an existing id, a first, separate batch inserts the raw contact so its new id can be
     * put on every row of the second batch. If that first batch fails, the method returns -1; if
     * the second fails, the error is only logged and the id is still returned.
     */
    private long insertOrUpdateContacts(BaseActivity baseActivity, String account_type, String account_name, long rawContactId) {
        final ArrayList<ContentProviderOperation> operationLists = new ArrayList<ContentProviderOperation>();
        // An existing raw contact is rewritten whole. All its data rows are deleted in the same
        // batch that rebuilds them below, so removed or edited card values do not pile up next to old ones.
        if (rawContactId != -1) {
            operationLists.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.Data.RAW_CONTACT_ID + "=?", new String[]{rawContactId + ""}).build());
        } else {
            // Only the create path reports this action to the activity.
            baseActivity.addAction(1092, null);
            String account_type2 = account_type;
            String account_name2 = account_name;
            // Account type and name are kept only as a pair: if either is null, both become null,
            // and the raw contact gets no account.
            if (account_type == null || account_name == null) {
                account_type2 = null;
                account_name2 = null;
            }
            // AGGREGATION_MODE_DISABLED keeps the provider from merging this raw contact into
            // another contact.
            operationLists.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, account_type2).withValue(RawContacts.ACCOUNT_NAME, account_name2).withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED).build());
            try {
                ContentProviderResult[] resIds = baseActivity.getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, operationLists);
                // applyBatch returns one result per operation, so resIds[0] is the raw contact
                // insert. Its URI ends in the new row id; for example, a URI ending in
                // /raw_contacts/42 gives 42.
                rawContactId = Long.valueOf(resIds[0].uri.getLastPathSegment());
            } catch (Exception e) {
                return -1;
            }
            // Emptied so the second batch does not insert the raw contact again.
            operationLists.clear();
        }
        // Fills name, address, memo and the other typed lists; they stay filled until
        // fieldTypeFree near the end.
        fieldTypeGroup();

        // Name fields are joined with single spaces, so John and Smith give John Smith; with no
        // name fields the result is an empty string.
        String displayName = "";
        for (Field temp : name) {
            displayName += " " + temp.value;
        }
        displayName = displayName.trim();
        // When StringUtil.isEngString returns false, the first character becomes the family name
        // and the rest the given name; otherwise the whole text goes into DISPLAY_NAME. Both rows
        // also keep the card's image path in DATA14 and the raw contact id in DATA15.
        if (!StringUtil.isEngString(displayName)) {
            operationLists.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.FAMILY_NAME, getLastName(displayName))
                    .withValue(StructuredName.GIVEN_NAME, getFirstName(displayName))
                    .withValue(ContactsContract.Data.DATA14, imagePath)
                    .withValue(ContactsContract.Data.DATA15, rawContactId)
                    .build());
        } else {
            operationLists.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, displayName)
                    .withValue(ContactsContract.Data.DATA14, imagePath)
                    .withValue(ContactsContract.Data.DATA15, rawContactId)
                    .build());
        }

        // One Organization row is written per index, up to the longest of company, title and
        // department. Values from a shorter list are not reset, so later rows repeat its last
        // value; for example, two companies and one title give two rows that both carry that
        // title.
        int company_count = 0;

        company_count = company.size();
        if (company_count < title.size()) {
            company_count = title.size();
        }
        if (company_count < department.size()) {
            company_count = department.size();
        }

        String temp_company = null;
        String temp_position = null;
        String temp_department = null;
        for (int i = 0; i < company_count; i++) {
            if (i < company.size()) {
                temp_company = company.get(i).value;
            }
            if (i < title.size()) {
                temp_position = title.get(i).value;
            }
            if (i < department.size()) {
                temp_department = department.get(i).value;
            }
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                            .withValue(Organization.COMPANY, temp_company)
                            .withValue(Organization.TITLE, temp_position)
                            .withValue(Organization.DEPARTMENT, temp_department)
                            .withValue(Organization.TYPE, Organization.TYPE_WORK).build());

        }

        // Addresses are paired the same way, by the longest of address, city, country and
        // postcode; state and pobox are not written. A shorter list's last value repeats here too,
        // so two addresses and one postcode put that postcode on both rows.
        int address_count = address.size();
        if (address_count < city.size()) {
            address_count = city.size();
        }
        if (address_count < country.size()) {
            address_count = country.size();
        }
        if (address_count < postcode.size()) {
            address_count = postcode.size();
        }

        String temp_address = null;
        String temp_city = null;
        String temp_country = null;
        String temp_postcode = null;
        for (int i = 0; i < address_count; i++) {
            if (i < address.size()) {
                temp_address = address.get(i).value;
            }
            if (i < city.size()) {
                temp_city = city.get(i).value;
            }
            if (i < country.size()) {
                temp_country = country.get(i).value;
            }
            if (i < postcode.size()) {
                temp_postcode = postcode.get(i).value;
            }
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.STREET, temp_address)
                            .withValue(StructuredPostal.CITY, temp_city)
                            .withValue(StructuredPostal.COUNTRY, temp_country)
                            .withValue(StructuredPostal.POSTCODE, temp_postcode)
                            .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
        }

        // Each phone list maps to one Phone type: telMobile to MOBILE, telHome to HOME, tel to
        // MAIN, did to OTHER and fax to FAX_WORK. Each field gets one row, in list order.
        for (Field temp : telMobile) {
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                            .withValue(Phone.NUMBER, temp.value).build());
        }
        for (Field temp : telHome) {
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.TYPE, Phone.TYPE_HOME)
                            .withValue(Phone.NUMBER, temp.value).build());
        }
        for (Field temp : tel) {
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.TYPE, Phone.TYPE_MAIN)
                            .withValue(Phone.NUMBER, temp.value).build());
        }
        for (Field temp : did) {
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.TYPE, Phone.TYPE_OTHER)
                            .withValue(Phone.NUMBER, temp.value).build());
        }
        for (Field temp : fax) {
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
                            .withValue(Phone.NUMBER, temp.value).build());
        }

        // Each email and web entry becomes one row of type WORK.
        for (Field temp : email) {
            operationLists
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.TYPE, Email.TYPE_WORK)
                            .withValue(Email.ADDRESS, temp.value).build());
        }
        for (Field temp : web) {
            operationLists
                    .add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                            .withValue(Website.TYPE, Website.TYPE_WORK)
                            .withValue(Website.URL, temp.value).build());
        }

        // A photo row is added only for a non-empty icon. On the update path, any earlier photo
        // row was already deleted with the other data rows, so a card without an icon leaves the
        // contact with no photo.
        if (icon != null && icon.length > 0) {
            operationLists.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, icon).build());
        }

        // If this batch fails, the error is logged and the id is still returned, so the caller
        // still links the card to this raw contact.
        try {
            baseActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                    operationLists);
        } catch (Exception e) {
            Debug.e("", e);
        }
        // Must come after the last read of the typed lists, because it sets them to null.
        fieldTypeFree();
        return rawContactId;
    }

    /**
     * Gives each typed list a fresh FieldList holding this card's fields of that type, so nothing
     * from an earlier grouping carries over. Every user of these lists calls this first and fieldTypeFree last, inside
     * synchronized(this), because both methods replace shared fields of this object.
     */
    private void fieldTypeGroup() {
        name = new FieldList();
        nameFirst = new FieldList();
        nameLast = new FieldList();
        designation = new FieldList();
        title = new FieldList();
        department = new FieldList();
        company = new FieldList();
        address = new FieldList();
        postcode = new FieldList();
        city = new FieldList();
        state = new FieldList();
        country = new FieldList();
        pobox = new FieldList();
        tel = new FieldList();
        telHome = new FieldList();
        telMobile = new FieldList();
        did = new FieldList();
        fax = new FieldList();
        pager = new FieldList();
        email = new FieldList();
        web = new FieldList();
        taxcode = new FieldList();
        account = new FieldList();
        bank = new FieldList();
        cheque = new FieldList();
        telegraph = new FieldList();
        telex = new FieldList();
        icq = new FieldList();
        extra = new FieldList();
        memo = new FieldList();

        // Each field goes to the list of its type. Of the card types here (see Field.type) only
        // 姓名 (1) and 地址 (6) have a business-card list; the others are kept as memo.
        for (Field field : fields) {
            switch (field.type) {
            case 1:
                name.add(field);
                break;
            case 6:
                address.add(field);
                break;
            default:
                memo.add(field);
                break;
            }
        }
    }

    /**
     * Empties every typed list, then sets the member to null. The lists hold the same Field
     * objects as fields, and clearing them only removes those references from the typed lists, so
     * fields keeps every entry.
     */
    private void fieldTypeFree() {
        name.clear();
        nameFirst.clear();
        nameLast.clear();
        designation.clear();
        title.clear();
        department.clear();
        company.clear();
        address.clear();
        postcode.clear();
        city.clear();
        state.clear();
        country.clear();
        pobox.clear();
        tel.clear();
        telHome.clear();
        telMobile.clear();
        did.clear();
        fax.clear();
        pager.clear();
        email.clear();
        web.clear();
        taxcode.clear();
        account.clear();
        bank.clear();
        cheque.clear();
        telegraph.clear();
        telex.clear();
        icq.clear();
        extra.clear();
        memo.clear();

        name = null;
        nameFirst = null;
        nameLast = null;
        designation = null;
        title = null;
        department = null;
        company = null;
        address = null;
        postcode = null;
        city = null;
        state = null;
        country = null;
        pobox = null;
        tel = null;
        telHome = null;
        telMobile = null;
        did = null;
        fax = null;
        pager = null;
        email = null;
        web = null;
        taxcode = null;
        account = null;
        bank = null;
        cheque = null;
        telegraph = null;
        telex = null;
        icq = null;
        extra = null;
        memo = null;
    }

    /**
     * Keeps a value on one CSV line: null becomes an empty string, and each run of CR and LF
     * characters becomes one space, so A, CR, LF, CR, LF, B gives A B.
     */
    private static String formatValue(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("[\\\n\\\r]+", " ");
    }

    // 将同一类型列中的某一个值取出
    private String getFieldValue(FieldList fListTemp, int index) {
        // Returns an empty string when the list has no entry at index, otherwise that entry passed
        // through vCardValue. The vCard builders use index 0 for FN.
        String value = "";
        if (fListTemp.size() > index) {
            value = vCardValue(fListTemp.get(index).value);
        }
        return value;
    }

    /********************************************* CSV *******************************************/

    public static BizcardList importCSV(String path) {
        // Returns null when the file cannot be read or its header is not one of the two known
        // ones; otherwise it returns a list, which may be empty.
        BizcardList list = null;

        String numbers = null;
        try {
            // This first read is used only to check the header line in entries[0]; the rows come
            // from the second read below.
            numbers = FileUtil.getStrFromFile(new File(path));
        } catch (IOException e) {
            Debug.e("", e);
            return list;
        }
        String[] entries = numbers.split("\n");

        // Columns of the name, the addresses and the note in each format; the other columns have
        // no field type on these cards. Any other header, or an unreadable file, returns null.
        int[] nameCols;
        int[] addressCols;
        int noteCol;
        // Exact match of the whole header, character for character. Here columns 15 and 16 are
        // Address 1 and 2, columns 46 to 48 are Address 3 to 5, and column 23 is Notes.
        if (entries[0]
                .equals("Full name,Mobile 1,Mobile 2,Tel 1,Tel 2,Home Tel 1,Home Tel 2,Fax 1,Fax 2,Company 1,Company 2,Department 1,Department 2,Job Title 1,Job Title 2,Address 1,Address 2,Email 1,Email 2,Web 1,Web 2,Postcode 1,Postcode 2,Notes,*,Mobile 3,Mobile 4,Mobile 5,Tel 3,Tel 4,Tel 5,Home Tel 3,Home Tel 4,Home Tel 5,Fax 3,Fax 4,Fax 5,Company 3,Company 4,Company 5,Department 3,Department 4,Department 5,Job Title 3,Job Title 4,Job Title 5,Address 3,Address 4,Address 5,Email 3,Email 4,Email 5,Web 3,Web 4,Web 5,Postcode 3,Postcode 4,Postcode 5")) {
            nameCols = new int[] {0};
            addressCols = new int[] {15, 16, 46, 47, 48};
            noteCol = 23;
        } else if (entries[0].startsWith("姓名,单位,")) {
            // The head of exportCSV: 0 姓名, 9 地址, 12 备注.
            nameCols = new int[] {0};
            addressCols = new int[] {9};
            noteCol = 12;
        } else {
            return list;
        }
        List<String[]> l = new ArrayList<String[]>();
        // The file is re-read as GBK with CSVReader, and its first row is dropped as the header.
        // Errors while re-reading are swallowed, and a list is still returned.
        try {
            CSVReader cr;
            // Decoded as GBK, the charset exportCSV writes, so a file made by exportCSV reads back
            // with its Chinese text intact.
            cr = new CSVReader(new InputStreamReader(new FileInputStream(path),
                    Charset.forName("GBK")));
            try {
                l = cr.readAll();
            } finally {
                cr.close();
            }
            if (l.size() > 0) {
                l.remove(0);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        list = new BizcardList();
        // Each data row becomes a new card: the name column gives type-1 fields, the address
        // columns give type-6 fields, and the note column sets note.
        for (String[] row : l) {
            Bizcard bizcard = new Bizcard();
            addCSVFields(bizcard, row, nameCols, 1);
            addCSVFields(bizcard, row, addressCols, 6);
            if (noteCol < row.length) {
                bizcard.note = row[noteCol];
            }
            // A row with neither a name nor an address is dropped, even if it has a note, because
            // note is not a field.
            if (bizcard.fields.size() > 0) {
                list.add(bizcard);
            }
        }

        return list;
    }

    /**
     * Adds one field for each listed column that exists in the row and is not blank, with its
     * value trimmed. Columns past the row's end are skipped, so cols {15, 16} on a row of 16 cells
     * reads only column 15.
     */
    private static void addCSVFields(Bizcard bizcard, String[] row, int[] cols, int type) {
        for (int col : cols) {
            if (col < row.length && row[col].trim().length() > 0) {
                bizcard.fields.add(new Field(type, row[col].trim()));
            }
        }
    }

    /**
     * Writes this one card to a new GBK-encoded file under App.SDCARD_ROOT_PATH, named contacts
     * plus a yyMMddHHmmss timestamp. Returns that name, or null on an IOException. Two exports
     * within the same second get the same name, and the later one replaces the earlier.
     */
    public String exportCSV() {
        String fileName = "contacts" + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".csv";
        try {
            String[] head = {"姓名", "单位", "职位", "手机", "办公电话", "办公电话1", "电子邮件", "传真", "网址", "地址", "即时通讯", "其他", "备注", "生日", "直拨电话", "分组"};

            CSVWriter cw = new CSVWriter(new OutputStreamWriter(new FileOutputStream(
                    App.SDCARD_ROOT_PATH + "/" + fileName), Charset.forName("GBK")));
            List<String[]> list = new ArrayList<String[]>();
            list.add(head);
            exportCSV(list);
            // With false, opencsv quotes only the cells that need it. That leaves the header
            // unquoted, so importCSV's 姓名,单位, prefix check can match it.
            cw.writeAll(list, false);
            cw.close();
        } catch (IOException e) {
            Debug.e("", e);
            fileName = null;
        }
        return fileName;
    }

    /**
     * Appends one 16-cell row in the order of the head: name, company, title, mobile, office
     * phone, an empty 办公电话1, email, fax, web, address, two empty cells, note, an empty birthday,
     * direct line and an empty group. Only the first entry of each typed list is written, and each
     * one-pass loop falls back to an empty cell when its list is empty.
     */
    public void exportCSV(List<String[]> list) throws IOException {
        synchronized (this) {
            fieldTypeGroup();
            ArrayList<String> item = new ArrayList<String>();

            String temp = "";
            if (name != null) {
                for (Field temp2 : name) {
                    temp += " " + temp2.value;
                }
            }
            // Name parts are joined by spaces, and formatValue then turns any line breaks into
            // spaces.
            item.add(formatValue(temp.trim()));// 0

            // 公司
            for (int i = 0; i < 1; i++) {
                if (i < company.size()) {
                    item.add(formatValue(company.get(i).value));
                } else {
                    item.add("");
                }
            }

            // 职位(头衔)
            for (int i = 0; i < 1; i++) {
                if (i < title.size()) {
                    item.add(formatValue(title.get(i).value));
                } else {
                    item.add("");
                }
            }

            // 手机
            for (int i = 0; i < 1; i++) {
                if (i < telMobile.size()) {
                    item.add(formatValue(telMobile.get(i).value));
                } else {
                    item.add("");
                }
            }

            // 办公电话
            for (int i = 0; i < 1; i++) {
                if (i < tel.size()) {
                    item.add(formatValue(tel.get(i).value));
                } else {
                    item.add("");
                }
            }
            item.add("");// 办公电话1

            // 电子邮件
            for (int i = 0; i < 1; i++) {
                if (i < email.size()) {
                    item.add(formatValue(email.get(i).value));
                } else {
                    item.add("");
                }
            }

            // 传真
            for (int i = 0; i < 1; i++) {
                if (i < fax.size()) {
                    item.add(formatValue(fax.get(i).value));
                } else {
                    item.add("");
                }
            }

            // 网址
            for (int i = 0; i < 1; i++) {
                if (i < web.size()) {
                    item.add(formatValue(web.get(i).value));
                } else {
                    item.add("");
                }
            }

            // 地址
            for (int i = 0; i < 1; i++) {
                if (i < address.size()) {
                    item.add(formatValue(address.get(i).value));
                } else {
                    item.add("");
                }
            }

            item.add("");// 即时通讯
            item.add("");// 其他

            // 备注
            item.add(formatValue(note));

            item.add("");// 生日

            // 直拨电话
            for (int i = 0; i < 1; i++) {
                if (i < did.size()) {
                    item.add(formatValue(did.get(i).value));
                } else {
                    item.add("");
                }
            }

            item.add("");// 分组
            // toArray with an empty array returns a new String[] sized to the 16 cells.
            // fieldTypeFree comes only after the last typed-list read.
            list.add(item.toArray(new String[] {}));
            fieldTypeFree();
        }
    }

    /********************************************* VCARD *******************************************/

    public String exportVCard() {
        // Writes this card as a .vcf file under App.getVCardDir(), named ScanCard plus a
        // yyMMddHHmmss timestamp, and returns the name, or null when opening or writing fails. The
        // finally block closes the stream when an exception skipped the close above; after a
        // normal close, the second close has no effect.
        FileOutputStream fos = null;
        String fileName = "ScanCard" + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".vcf";

        try {
            fos = new FileOutputStream(App.getVCardDir() + "/" + fileName);
            exportVCard(fos);
            fos.flush();
            fos.close();
        } catch (UnsupportedEncodingException e) {
            Debug.e("exportVCard", e);
            fileName = null;
        } catch (IOException e) {
            Debug.e("exportVCard", e);
            fileName = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Debug.e("exportVCard", e);
                }
            }
        }
        return fileName;
    }

    /**
     * Writes the vCard 3.0 text to fos as UTF-8 bytes; the caller opens and closes fos. Properties
     * come in this order: FN, an empty N, emails, cell, work, home and fax phones, addresses,
     * organizations, titles, URLs, then NOTE.
     */
    public void exportVCard(FileOutputStream fos) throws UnsupportedEncodingException, IOException {
        synchronized (this) {
            fieldTypeGroup();

            // FN holds only the first name field; N is written with all its components empty.
            String sFN = "FN;CHARSET=UTF-8:" + getFieldValue(name, 0) + "\r\n";
            String sN = "N;CHARSET=UTF-8:;;;;\r\n";
            // Each of these gives one property line per entry in list order, or an empty string
            // for an empty list.
            String sEmail = completeVCFstr("EMAIL;TYPE=INTERNET;TYPE=WORK:", email);
            String sTel = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=CELL:", telMobile);
            String sTelInc = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=WORK:", tel);
            String sTelHom = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=HOME:", telHome);
            String sFax = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:", fax);
            String sAdrBuf = "";
            String pcTemp = ""; // 邮编
            // All postcodes are joined, each preceded by a comma, and that whole string is
            // appended to every address, so 100000 and 200000 give ,100000,200000.
            for (Field temp : postcode) {
                if (!"".equals(temp.value)) {
                    pcTemp += "," + vCardValue(temp.value);
                }
            }

            for (Field temp : address) {
                if (!"".equals(temp.value)) {
                    // The value comes after one empty component and is followed by five empty
                    // ones, seven components in all. For example, 1 Main St with postcode 100000
                    // gives ADR;CHARSET=UTF-8;TYPE=WORK:;1 Main St,100000;;;;;.
                    sAdrBuf += "ADR;CHARSET=UTF-8;TYPE=WORK:;" + vCardValue(temp.value) + pcTemp + ";;;;;" + "\r\n";
                }
            }

            String deptTemp = "";// 部门
            // Each department is wrapped in parentheses, and the joined string is appended to
            // every company, so Acme with Sales and East gives
            // ORG;CHARSET=UTF-8:Acme(Sales)(East).
            for (Field temp : department) {
                if (!"".equals(temp.value)) {
                    deptTemp += "(" + vCardValue(temp.value) + ")";
                }
            }

            String sOrg = "";
            for (Field temp : company) {
                if (!"".equals(temp.value)) {
                    sOrg += "ORG;CHARSET=UTF-8:" + vCardValue(temp.value) + deptTemp + "\r\n";
                }
            }

            String sTitle = completeVCFstr("TITLE;CHARSET=UTF-8:", title);

            String sUrl = completeVCFstr("URL;CHARSET=UTF-8;TYPE=WORK:", web);
            String sNote = "";
            // The note comes only from telegraph entries, each followed by a space; the NOTE line
            // is written even when there are none.
            for (Field temp : telegraph) {
				if(!"".equals(temp.value)) {
                    sNote += vCardValue(temp.value) + " ";
                }
            }

            sNote = "NOTE;CHARSET=UTF-8:" + sNote + "\r\n";

            String sVCardContent = "BEGIN:VCARD" + "\r\n" + "" + "VERSION:3.0" + "\r\n" + sFN + sN
                    + sEmail + sTel + sTelInc + sTelHom + sFax + sAdrBuf + sOrg + sTitle + sUrl
                    + sNote +
                    "END:VCARD" + "\r\n";
            // Each CRLF becomes a tab, any lone LF is deleted, and then the tabs turn back into
            // CRLF. Values pass through vCardValue, which turns tabs into spaces, so the only tabs
            // are these markers. For example, A CRLF B LF C becomes A CRLF BC.
            sVCardContent = sVCardContent.replace("\r\n", "\t");
            sVCardContent = sVCardContent.replace("\n", "");
            sVCardContent = sVCardContent.replace("\t", "\r\n");
            fos.write(sVCardContent.getBytes("UTF-8"));
            fieldTypeFree();
        }

    }

    /**
     * Concatenates km, the value and a CRLF for each entry, so TITLE;CHARSET=UTF-8: with Manager
     * gives TITLE;CHARSET=UTF-8:Manager plus CRLF. A null or empty list gives an empty string.
     * Unlike the address, company and note loops, it does not skip empty values.
     */
    private String completeVCFstr(String km, FieldList fListTemp) {
        if (fListTemp != null) {
            String vcfTemp = "";
            for (Field temp : fListTemp) {
                vcfTemp = vcfTemp + km + vCardValue(temp.value) + "\r\n";
            }
            return vcfTemp;
        }
        return "";
    }

    /**
     * Deletes every CR and LF so a value cannot break a vCard line, and turns tabs into spaces so
     * the tab markers of the line-ending cleanup stay unique; a, CRLF, b, tab, c gives ab c. Null
     * stays null.
     */
    private static String vCardValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("[\\r\\n]+", "").replace('\t', ' ');
    }

    /**
     * Returns the same text that exportVCard(FileOutputStream) writes, built by the same steps. A
     * change to the vCard layout has to be made in both methods to keep the file and string
     * outputs alike.
     */
    public String getVCardContent() {
        synchronized (this) {
            fieldTypeGroup();
            String sFN = "FN;CHARSET=UTF-8:" + getFieldValue(name, 0) + "\r\n";
            String sN = "N;CHARSET=UTF-8:;;;;\r\n";
            String sEmail = completeVCFstr("EMAIL;TYPE=INTERNET;TYPE=WORK:", email);
            String sTel = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=CELL:", telMobile);
            String sTelInc = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=WORK:", tel);
            String sTelHom = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=HOME:", telHome);
            String sFax = completeVCFstr("TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:", fax);
            String sAdrBuf = "";
            String pcTemp = ""; // 邮编
            for (Field temp : postcode) {
                if (!"".equals(temp.value)) {
                    pcTemp += "," + vCardValue(temp.value);
                }
            }

            for (Field temp : address) {
                if (!"".equals(temp.value)) {
                    sAdrBuf += "ADR;CHARSET=UTF-8;TYPE=WORK:;" + vCardValue(temp.value) + pcTemp + ";;;;;" + "\r\n";
                }
            }

            String deptTemp = "";// 部门
            for (Field temp : department) {
                if (!"".equals(temp.value)) {
                    deptTemp += "(" + vCardValue(temp.value) + ")";
                }
            }

            String sOrg = "";
            for (Field temp : company) {
                if (!"".equals(temp.value)) {
                    sOrg += "ORG;CHARSET=UTF-8:" + vCardValue(temp.value) + deptTemp + "\r\n";
                }
            }

            String sTitle = completeVCFstr("TITLE;CHARSET=UTF-8:", title);

            String sUrl = completeVCFstr("URL;CHARSET=UTF-8;TYPE=WORK:", web);
            String sNote = "";
            for (Field temp : telegraph) {
                if(!"".equals(temp.value)) {
                    sNote += vCardValue(temp.value) + " ";
                }
            }

            sNote = "NOTE;CHARSET=UTF-8:" + sNote + "\r\n";

            String sVCardContent = "BEGIN:VCARD" + "\r\n" + "" + "VERSION:3.0" + "\r\n" + sFN + sN
                    + sEmail + sTel + sTelInc + sTelHom + sFax + sAdrBuf + sOrg + sTitle + sUrl
                    + sNote +
                    "END:VCARD" + "\r\n";
            sVCardContent = sVCardContent.replace("\r\n", "\t");
            sVCardContent = sVCardContent.replace("\n", "");
            sVCardContent = sVCardContent.replace("\t", "\r\n");
            // Runs before the return because the text is already complete.
            fieldTypeFree();
            return sVCardContent;
        }

    }

    /**
     * Always returns an empty string; the card's email fields are not read.
     */
    public String getEmailAccount() {
        return "";
    }

    /**
     * Splitting the empty string gives an array holding one empty string, so this always returns a
     * single empty element, not an empty array.
     */
    public String[] getEmailAccountArray() {
        return getEmailAccount().split(",");
    }

    /**
     * Always returns an empty string; the card's phone fields are not read.
     */
    public String getPhoneNo() {
        return "";
    }
}
