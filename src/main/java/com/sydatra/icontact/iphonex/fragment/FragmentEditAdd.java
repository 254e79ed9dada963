/*
 * A form that creates or edits a contact: name, email, one or more phone numbers and an avatar.
 * The caller sets the target with setContact, and optionally setInitialNumber, before the view is
 * built. onViewCreated then fills the form, adding one number field per stored phone. On done, a
 * null contact is inserted as a new system contact, a contact with a real id has its existing rows
 * updated, and id -1 writes the values to the app's local database. The avatar comes from a
 * gallery pick followed by a crop, and reaches avatarBitmap through image-loader callbacks that
 * both the insert and the update read.
 */
package com.sydatra.icontact.iphonex.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.EdtIOS;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import unnamed.Contact;
import unnamed.ContactNameResolver;
import unnamed.ImagePicker;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.Transition;

public class FragmentEditAdd extends Fragment implements View.OnClickListener {

    /**
     * Null means a new contact. It is set through setContact and read once in onViewCreated to
     * choose edit or new mode.
     */
    private Contact contact;
    private MainActivity activity;
    private LinearLayout avatarDialog;
    private CircleImageView avatarImage;
    private TextIOS avatarPlaceholder;
    private EdtIOS nameField;
    private EdtIOS emailField;
    /**
     * Filled in onViewCreated. When editing, field i starts with phone i of contact.getPhones(),
     * and updateContact relies on that index match.
     */
    private ArrayList<EdtIOS> numberFields;
    private String initialNumber;
    /**
     * The decoded avatar, set by AvatarTarget or AvatarUriTarget. When it is non-null, a save
     * PNG-encodes it into a photo row.
     */
    private Bitmap avatarBitmap;
    /**
     * The URI returned by the crop step. Only saveLocalContact stores it, as text.
     */
    private Uri avatarUri;

    /**
     * Used for the id -1 profile. The name and the first number field are always written. Email
     * and photo are written only when present, so clearing the email field keeps the old value. It
     * ends by leaving the screen, which insert and update do not do.
     */
    private void saveLocalContact() {
        activity.getDatabase().setName(nameField.getText().toString());
        activity.getDatabase().setPhoneNumber(numberFields.get(0).getText().toString());
        String email = emailField.getText().toString();
        if (!email.isEmpty()) {
            activity.getDatabase().setEmail(email);
        }
        if (avatarUri != null) {
            activity.getDatabase().setPhotoUri(avatarUri.toString());
        }
        Toast.makeText(activity, "Complete", Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
    }

    /**
     * Batches a raw-contact insert followed by data rows. Each data row points back to the raw
     * contact with withValueBackReference(..., 0), which means the id produced by operation 0. The
     * raw-contact insert must therefore stay first in the list. It has no account type or account
     * name.
     */
    private void insertContact() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameField.getText().toString())
                .build());

        if (avatarBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
                    .build());
        }

        // Only non-empty fields become phone rows, and every row is typed as mobile. For example,
        // three fields with the middle one empty give two rows.
        for (EdtIOS number : numberFields) {
            String phoneNumber = number.getText().toString();
            if (!phoneNumber.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
        }

        if(!emailField.getText().toString().isEmpty()){
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailField.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // Any exception from the batch is caught and reported only as an "Error" toast. The
        // contact list is refreshed only on success.
        try {
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Toast.makeText(getContext(), "Complete", Toast.LENGTH_SHORT).show();
            activity.refreshContacts();
        } catch (Exception ignored) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Every operation here is an update matched by CONTACT_ID and MIME type. Rows the contact does
     * not have, such as a missing photo or email row, are not created. The name row is rewritten
     * from the name field on every save.
     */
    private void updateContact() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);

        builder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(contact.getContactId()),
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});

        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameField.getText().toString());

        operations.add(builder.build());

        // Field i updates the phone row holding the number it was filled with, compared without
        // dashes and spaces as ContactLoader stores it.
        for (int i = 0; i < numberFields.size(); i++) {
            ContentProviderOperation.Builder phoneBuilder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);

            // For example, a stored row holding "555-12 34" matches a field first filled with
            // "5551234".
            phoneBuilder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND REPLACE(REPLACE("
                            + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '-', ''), ' ', '')=?",
                    new String[]{String.valueOf(contact.getContactId()),
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            contact.getPhones().get(i)});

            phoneBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numberFields.get(i).getText().toString());

            operations.add(phoneBuilder.build());
        }

        // Because AvatarTarget loads the existing photo into avatarBitmap, this runs even when no
        // new picture was picked, and it writes the current photo back.
        if (avatarBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            ContentProviderOperation.Builder photoBuilder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            photoBuilder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(contact.getContactId()),
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
            photoBuilder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray());

            operations.add(photoBuilder.build());
        }

        String email = emailField.getText().toString();
        // An empty email field skips the update, so the stored email stays as it was.
        if(!email.isEmpty()){
            ContentProviderOperation.Builder emailBuilder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            emailBuilder.withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(contact.getContactId()),
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});

            emailBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email);
            emailBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            operations.add(emailBuilder.build());
        }

        try {
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Toast.makeText(activity, "Complete", Toast.LENGTH_SHORT).show();
            activity.refreshContacts();
        } catch (Exception ignored) {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The view is hidden first, and the hide animation then plays on it.
     */
    private void hideAvatarDialog() {
        avatarDialog.setVisibility(View.GONE);
        avatarDialog.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
    }

    /**
     * Must be called before the view is created, because onViewCreated reads the contact only
     * once.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Also must precede view creation. The number replaces the first field's text, even text
     * filled in from the contact.
     */
    public void setInitialNumber(String initialNumber) {
        this.initialNumber = initialNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1: image picked from the gallery, 2: cropped image ready
            if (requestCode == 1) {
                // The gallery result goes to cropping with request code 2, and the crop's output
                // URI is kept so that the request-2 branch can load it.
                avatarUri = ImagePicker.cropImage(this, 2, data.getData());
            } else if (requestCode == 2) {
                // The bitmap arrives later through AvatarUriTarget. The views switch now, before
                // the image is ready.
                ImageLoader.with(getContext()).load(avatarUri).asBitmap().into(new AvatarUriTarget());
                avatarImage.setVisibility(View.VISIBLE);
                avatarPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including back and the avatar actions.
        ContactNameResolver.hideKeyboard(getContext(), nameField);
        switch (v.getId()) {
            case R.id.ll_back:
                activity.onBackPressed();
                break;

            case R.id.rl_avatar:
                // The avatar chooser is a view inside this layout, not a dialog window. Tapping
                // its background lands in the cancel case below and hides it.
                avatarDialog.setVisibility(View.VISIBLE);
                avatarDialog.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.anim_show_dialog));
                break;

            case R.id.tv_pick_camera:
                hideAvatarDialog();
                break;

            case R.id.tv_pick_gallery:
                ImagePicker.pickFromGallery(this, 1);
                hideAvatarDialog();
                break;

            case R.id.tv_cancel:
            case R.id.ll_choose_number:
                hideAvatarDialog();
                break;

            case R.id.tv_done:
                // An empty name stops with a toast. Otherwise the loop looks for the first
                // non-empty number field. Finding one runs exactly one save and returns. A null
                // contact is inserted, an id other than -1 is updated, and -1 is saved locally. If
                // every field is empty, the "Number is entry" toast shows instead.
                if (nameField.getText().toString().isEmpty()) {
                    Toast.makeText(activity, "Name is entry", Toast.LENGTH_SHORT).show();
                    break;
                }
                for (int i = 0; i < numberFields.size(); i++) {
                    if (!numberFields.get(i).getText().toString().isEmpty()) {
                        if (contact == null) {
                            insertContact();
                        } else if (contact.getContactId() != -1) {
                            updateContact();
                        } else {
                            saveLocalContact();
                        }
                        return;
                    }
                }
                Toast.makeText(activity, "Number is entry", Toast.LENGTH_SHORT).show();
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created afresh each time the view is built, so fields from an earlier view are never
        // reused.
        numberFields = new ArrayList<>();

        view.findViewById(R.id.ll_back).setOnClickListener(this);

        TextIOS tvTitle = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_done).setOnClickListener(this);

        view.findViewById(R.id.rl_avatar).setOnClickListener(this);
        LinearLayout llNumber = view.findViewById(R.id.ll_number);
        avatarImage = view.findViewById(R.id.im_avatar);
        avatarPlaceholder = view.findViewById(R.id.tv_avatar);
        nameField = view.findViewById(R.id.edt_name);
        emailField = view.findViewById(R.id.edt_email);

        if (contact != null) {
            tvTitle.setText("Edit Contact");
            // In edit mode with no photo URI, the placeholder shows the first letter of the name.
            // Otherwise the photo is loaded into avatarBitmap through AvatarTarget.
            if (contact.getPhotoUri().isEmpty()) {
                avatarPlaceholder.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.GONE);
                avatarPlaceholder.setText(contact.getName().substring(0, 1));
            } else {
                ImageLoader.with(getContext()).load(contact.getPhotoUri()).asBitmap().into(new AvatarTarget());
                avatarImage.setVisibility(View.VISIBLE);
                avatarPlaceholder.setVisibility(View.GONE);
            }
            emailField.setText(contact.getEmail());
            nameField.setText(contact.getName());
            // One field per stored phone, created bare. The loop below styles them and fills in
            // their text.
            for (int i = 0; i < contact.getPhones().size(); i++) {
                numberFields.add(new EdtIOS(getContext()));
            }
        } else {
            tvTitle.setText("New Contact");
            avatarPlaceholder.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            avatarPlaceholder.setText("N");
            // A new contact starts with a single empty number field.
            numberFields.add(new EdtIOS(getContext()));
        }

        // Each field gets the same style and is appended to ll_number in order. Its index becomes
        // its view id, so field i has id i. When editing, its text comes from getPhones().get(i).
        for (int i = 0; i < numberFields.size(); i++) {
            numberFields.get(i).setBackgroundResource(R.drawable.sel_tran);
            numberFields.get(i).setLines(1);
            numberFields.get(i).setInputType(InputType.TYPE_CLASS_PHONE);
            numberFields.get(i).setHint("number");
            numberFields.get(i).setHintTextColor(Color.parseColor("#bebebe"));

            if (contact != null) {
                numberFields.get(i).setText(contact.getPhones().get(i));
            }

            numberFields.get(i).setTextColor(Color.parseColor("#000000"));
            numberFields.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The resource dimensions are pixel sizes, truncated to int for setPadding.
            int verticalPadding = (int) getResources().getDimension(R.dimen.d5dp);
            int horizontalPadding = (int) getResources().getDimension(R.dimen.d15dp);
            numberFields.get(i).setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llNumber.addView(numberFields.get(i), params);
            numberFields.get(i).setId(i);
        }

        avatarDialog = view.findViewById(R.id.ll_choose_number);
        avatarDialog.setOnClickListener(this);

        view.findViewById(R.id.tv_pick_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_pick_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // This runs after the fields are filled, so it overwrites the first number.
        if (initialNumber != null) {
            numberFields.get(0).setText(initialNumber);
        }
    }

    /**
     * Receives the contact's existing photo. Keeping it in avatarBitmap means an update writes it
     * back even without a new pick.
     */
    class AvatarTarget extends ImageTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            avatarBitmap = resource;
            avatarImage.setImageBitmap(avatarBitmap);
        }
    }

    /**
     * Receives the cropped image picked in this session. It is handled the same way as
     * AvatarTarget, and the two differ only in which load they serve.
     */
    class AvatarUriTarget extends ImageTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            avatarBitmap = resource;
            avatarImage.setImageBitmap(avatarBitmap);
        }
    }
}
