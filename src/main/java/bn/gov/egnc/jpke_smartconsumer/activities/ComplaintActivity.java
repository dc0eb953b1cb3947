/*
 * Runs a consumer complaint form that starts on a tutorial panel, lets the user fill in cascading
 * dropdowns, complainant and complainee details and up to five evidence pictures, and then uploads
 * everything as one multipart request. Clicks on the dropdown fields open popups whose choices
 * pass through onFieldChanged, which clears the dependent fields and shows or hides the "others"
 * and item inputs. A submit tap first runs validateEvidence, which sets formValid, and then the
 * Saripaar validator, whose success callback calls submitForm only when formValid is true. While a
 * request runs, the visible progressWheel acts as a busy flag: it blocks dropdowns and further
 * submits. On a success code the complaint is saved to the local database, the form is reset and a
 * dialog offers the history screen.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.data.ApiService;
import bn.gov.egnc.jpke_smartconsumer.data.DatabaseHelper;
import bn.gov.egnc.jpke_smartconsumer.objects.Base;
import bn.gov.egnc.jpke_smartconsumer.objects.Complaint;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.pnikosis.materialishprogress.ProgressWheel;

import id.zelory.compressor.Compressor;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

import permissions.dispatcher.PermissionRequest;

/**
 * Serves as the click listener for its own buttons and dropdown fields, as the Saripaar validation
 * listener and as the image picker's callback, so all user events arrive at methods of this class.
 */
public class ComplaintActivity extends AppCompatActivity implements View.OnClickListener,
        Validator.ValidationListener, Picker.PickListener {

    /**
     * Created in onCreate with this activity as both the validation target and the listener, so it
     * checks the annotated EditText fields below.
     */
    private Validator validator;
    /**
     * Takes focus at the end of resetForm, so none of the just-cleared inputs keeps the cursor.
     */
    private View focusView;
    /**
     * Holds the tutorial shown first; btnOk hides it and reveals scrollView.
     */
    private LinearLayout tutContainer;
    private ScrollView scrollView;
    /**
     * Its visibility is the only busy flag: submitForm shows it, both Retrofit callbacks hide it,
     * and showDropdown and onClick check it.
     */
    private ProgressWheel progressWheel;
    private Button btnOk, btnAttachEvidence, btnSubmit;
    /**
     * Only one of these two containers is shown at a time: the spinner for preset items, or the
     * free-text item field; onFieldChanged and resetForm pick which.
     */
    private TextInputLayout etItemContainer, etItemSpinnerContainer;
    private TextView tvEvidence, tvEvidenceHint;
    private ImageView ivEvidence1, ivEvidence2, ivEvidence3, ivEvidence4, ivEvidence5;

    /**
     * In Java the annotation on a multi-variable declaration applies to every field named in it,
     * so each of these EditTexts is covered by the Saripaar check.
     */
    @NotEmpty
    private EditText etCategory, etNature, etNatureOthers, etType, etTypeOthers, etItem,
            etItemSpinner, etComplainantName, etComplainantIc, etComplainantAddress,
            etComplainantEmail, etComplainantPhone, etComplaineeName, etComplaineeAddress,
            etComplaineePhone, etComplaint;

    /**
     * Accepted, compressed pictures in the order they were picked; submitForm pads it to five
     * entries, while resetForm and the discard dialog replace it with a fresh list.
     */
    private List<File> photos = new ArrayList<>();
    /**
     * hasEvidence becomes true once a picture is accepted; formValid is written by
     * validateEvidence just before validation and read in onValidationSucceeded.
     */
    private boolean formValid = false, hasEvidence = false;

    /**
     * Wraps one text value as a request body with the multipart/form-data media type, for the
     * plain form fields of the upload.
     */
    private RequestBody textBody(String text) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), text);
    }

    /**
     * Locks the free-text fields and the attach button while a submission runs. The dropdown
     * fields are not touched here; showDropdown refuses to open while progressWheel is visible.
     * enableFields makes these fields focusable again when the submission ends.
     */
    private void disableFields() {
        etComplainantName.setFocusable(false);
        etComplainantIc.setFocusable(false);
        etComplainantAddress.setFocusable(false);
        etComplainantEmail.setFocusable(false);
        etComplainantPhone.setFocusable(false);
        etComplaineeName.setFocusable(false);
        etComplaineeAddress.setFocusable(false);
        etComplaineePhone.setFocusable(false);
        etComplaint.setFocusable(false);
        btnAttachEvidence.setEnabled(false);
    }

    /**
     * Undoes disableFields. setFocusableInTouchMode(true) also makes the view focusable again.
     */
    private void enableFields() {
        etComplainantName.setFocusableInTouchMode(true);
        etComplainantIc.setFocusableInTouchMode(true);
        etComplainantAddress.setFocusableInTouchMode(true);
        etComplainantEmail.setFocusableInTouchMode(true);
        etComplainantPhone.setFocusableInTouchMode(true);
        etComplaineeName.setFocusableInTouchMode(true);
        etComplaineeAddress.setFocusableInTouchMode(true);
        etComplaineePhone.setFocusableInTouchMode(true);
        etComplaint.setFocusableInTouchMode(true);
        btnAttachEvidence.setEnabled(true);
    }

    /**
     * Builds a named form-data part whose filename is the file's own name; submitForm passes the
     * part names photo1 to photo5.
     */
    private MultipartBody.Part filePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Returns the form to an empty state: dropdowns cleared with the spinner shown, personal
     * fields emptied, evidence dropped and thumbnails set back to the placeholder colour.
     */
    private void resetForm() {
        etCategory.setText("");
        etNature.setText("");
        etNatureOthers.setText("");
        etNatureOthers.setVisibility(View.GONE);
        etType.setText("");
        etTypeOthers.setText("");
        etTypeOthers.setVisibility(View.GONE);
        etItemSpinner.setText("");
        etItemSpinnerContainer.setVisibility(View.VISIBLE);
        etItem.setText("");
        etItemContainer.setVisibility(View.GONE);
        etComplainantName.setText("");
        etComplainantIc.setText("");
        etComplainantAddress.setText("");
        etComplainantEmail.setText("");
        etComplainantPhone.setText("");
        etComplaineeName.setText("");
        etComplaineeAddress.setText("");
        etComplaineePhone.setText("");
        etComplaint.setText("");
        hasEvidence = false;
        photos = new ArrayList<>();
        tvEvidenceHint.setVisibility(View.VISIBLE);
        tvEvidence.setVisibility(View.GONE);

        // Each thumbnail gets its own Picasso request carrying the placeholder colour, so the
        // previously shown picture is replaced.
        RequestCreator request = Picasso.with(this).load("dummy");
        request.placeholder(R.color.placeholder);
        request.into(ivEvidence1);
        request = Picasso.with(this).load("dummy");
        request.placeholder(R.color.placeholder);
        request.into(ivEvidence2);
        request = Picasso.with(this).load("dummy");
        request.placeholder(R.color.placeholder);
        request.into(ivEvidence3);
        request = Picasso.with(this).load("dummy");
        request.placeholder(R.color.placeholder);
        request.into(ivEvidence4);
        request = Picasso.with(this).load("dummy");
        request.placeholder(R.color.placeholder);
        request.into(ivEvidence5);

        // Makes the fields editable again, so the form is usable whichever path called resetForm.
        enableFields();
        focusView.requestFocus();
    }

    // Clears the dependent selections when a parent selection changes.
    private void onFieldChanged(View view, String value) {
        // Runs before the popup writes the new value, so the field still holds the old one;
        // picking the same category again leaves nature, type and item as they were.
        if (view.equals(etCategory) && !value.equals(etCategory.getText().toString())) {
            etNature.setText("");
            etNatureOthers.setText("");
            etNatureOthers.setVisibility(View.GONE);
            etType.setText("");
            etTypeOthers.setText("");
            etTypeOthers.setVisibility(View.GONE);
            etItemSpinner.setText("");
            etItem.setText("");
            etItemSpinnerContainer.setVisibility(View.VISIBLE);
            etItemContainer.setVisibility(View.GONE);
        } else if (view.equals(etNature)) {
            if (!value.equals(etNature.getText().toString())) {
                etType.setText("");
                etTypeOthers.setText("");
                etTypeOthers.setVisibility(View.GONE);
                etItemSpinner.setText("");
                etItem.setText("");
                etItemSpinnerContainer.setVisibility(View.VISIBLE);
                etItemContainer.setVisibility(View.GONE);
            }
            if (value.equals(getString(R.string.others))) {
                etNatureOthers.setVisibility(View.VISIBLE);
            } else {
                etNatureOthers.setText("");
                etNatureOthers.setVisibility(View.GONE);
            }
        } else if (view.equals(etType)) {
            if (value.equals(getString(R.string.others))) {
                etTypeOthers.setVisibility(View.VISIBLE);
            } else {
                etTypeOthers.setText("");
                etTypeOthers.setVisibility(View.GONE);
            }
            if (!value.equals(etType.getText().toString())) {
                etItemSpinner.setText("");
                etItem.setText("");
            }
            // Nature decides the item input: for the above-max-price or no-car-cert natures, items
            // come from the spinner list; for every other nature they are typed into etItem.
            String nature = etNature.getText().toString();
            if (nature.equals(getString(R.string.above_max_price)) ||
                    nature.equals(getString(R.string.no_car_cert))) {
                etItemSpinnerContainer.setVisibility(View.VISIBLE);
                etItemContainer.setVisibility(View.GONE);
            } else {
                etItemSpinnerContainer.setVisibility(View.GONE);
                etItemContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run after setContentView so findViewById can find the layout's views; every dropdown
     * field is wired to this activity's onClick, so choices arrive through popups rather than the
     * keyboard.
     */
    private void bindViews() {
        focusView = findViewById(R.id.focus);
        tutContainer = findViewById(R.id.tut_container);
        progressWheel = findViewById(R.id.progress_wheel);
        btnOk = findViewById(R.id.btn_ok);
        btnAttachEvidence = findViewById(R.id.btn_attach_evidence);
        btnSubmit = findViewById(R.id.btn_submit);
        etCategory = findViewById(R.id.et_category);
        etNature = findViewById(R.id.et_nature);
        etNatureOthers = findViewById(R.id.et_nature_others);
        etType = findViewById(R.id.et_type);
        etTypeOthers = findViewById(R.id.et_type_others);
        etItemContainer = findViewById(R.id.et_item_container);
        etItem = findViewById(R.id.et_item);
        etItemSpinnerContainer = findViewById(R.id.et_item_spinner_container);
        etItemSpinner = findViewById(R.id.et_item_spinner);
        etComplainantName = findViewById(R.id.et_complainant_name);
        etComplainantIc = findViewById(R.id.et_complainant_ic);
        etComplainantAddress = findViewById(R.id.et_complainant_address);
        etComplainantEmail = findViewById(R.id.et_complainant_email);
        etComplainantPhone = findViewById(R.id.et_complainant_phone);
        etComplaineeName = findViewById(R.id.et_complainee_name);
        etComplaineeAddress = findViewById(R.id.et_complainee_address);
        etComplaineePhone = findViewById(R.id.et_complainee_phone);
        scrollView = findViewById(R.id.scroll_view);
        etComplaint = findViewById(R.id.et_complaint);
        tvEvidence = findViewById(R.id.tv_evidence);
        tvEvidenceHint = findViewById(R.id.tv_evidence_hint);
        ivEvidence1 = findViewById(R.id.iv_evidence_1);
        ivEvidence2 = findViewById(R.id.iv_evidence_2);
        ivEvidence3 = findViewById(R.id.iv_evidence_3);
        ivEvidence4 = findViewById(R.id.iv_evidence_4);
        ivEvidence5 = findViewById(R.id.iv_evidence_5);

        btnOk.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnAttachEvidence.setOnClickListener(this);
        etCategory.setOnClickListener(this);
        etNature.setOnClickListener(this);
        etType.setOnClickListener(this);
        etItem.setOnClickListener(this);
        etItemSpinner.setOnClickListener(this);

        // Lets the complaint text scroll on its own once it grows past six lines.
        etComplaint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Past six lines, the parent is asked not to steal the touch so the EditText can
                // scroll; ACTION_UP hands the gesture back to the ScrollView. Returning false
                // still lets the EditText handle the event itself.
                if (v.getId() == R.id.et_complaint && etComplaint.getLineCount() > 6) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a modal popup list anchored under the tapped field; a choice is applied to that field
     * and the popup closes.
     */
    private void showDropdown(final View view, final String[] items) {
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, items));
        popup.setAnchorView(view);
        popup.setModal(true);
        popup.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                            long id) {
                        final String value = items[position];
                        // Called before setText so onFieldChanged can compare against the field's
                        // previous value.
                        onFieldChanged(view, value);
                        ((EditText) view).setText(value);
                        popup.dismiss();
                    }
                });
        // While a submission runs, the popup is built but never shown, so no selection can change
        // mid-upload.
        if (progressWheel.getVisibility() != View.VISIBLE)
            popup.show();
    }

    /**
     * Opens the multi-image picker limited to five pictures with videos off; results return to
     * onPickedSuccessfully or onCancel.
     */
    private void pickImages() {
        new Picker.Builder(this, this, R.style.MultiImagePicker)
                .setLimit(5)
                .setVideosEnabled(false)
                .setBackBtnInMainActivity(true)
                .setPickMode(Picker.PickMode.MULTIPLE_IMAGES)
                .build()
                .startActivity();
    }

    /**
     * Marks the form busy, builds every multipart part from the current field values and sends
     * them asynchronously; the result is handled in the callback below.
     */
    private void submitForm() {
        // A blank button label plus the visible wheel shows the submission is running, and onClick
        // ignores submit taps until a callback hides the wheel.
        btnSubmit.setText("");
        progressWheel.setVisibility(View.VISIBLE);
        disableFields();

        // The API key comes from a string resource and is sent as the first part of every request.
        RequestBody apiKeyPart = textBody(getString(R.string.api_key));
        RequestBody categoryPart = textBody(etCategory.getText().toString());
        // Free text wins over the dropdown when filled: nature "Others" with etNatureOthers "Late
        // delivery" sends "Late delivery", with no prefix.
        RequestBody naturePart = textBody(etNatureOthers.getText().toString().equals("") ?
                etNature.getText().toString() : etNatureOthers.getText().toString());
        RequestBody typePart = textBody(etTypeOthers.getText().toString().equals("") ?
                etType.getText().toString() : etTypeOthers.getText().toString());
        // Typed item text wins; when etItem is empty the spinner value is sent instead.
        RequestBody itemPart = textBody(etItem.getText().toString().equals("") ?
                etItemSpinner.getText().toString() : etItem.getText().toString());
        RequestBody complainantNamePart = textBody(etComplainantName.getText().toString());
        RequestBody complainantIcPart = textBody(etComplainantIc.getText().toString());
        RequestBody complainantAddressPart = textBody(etComplainantAddress.getText().toString());
        RequestBody complainantEmailPart = textBody(etComplainantEmail.getText().toString());
        RequestBody complainantPhonePart = textBody(etComplainantPhone.getText().toString());
        RequestBody complaineeNamePart = textBody(etComplaineeName.getText().toString());
        RequestBody complaineeAddressPart = textBody(etComplaineeAddress.getText().toString());
        RequestBody complaineePhonePart = textBody(etComplaineePhone.getText().toString());
        RequestBody complaintPart = textBody(etComplaint.getText().toString());

        // Five photo parts are always sent; empty slots become null parts.
        if (photos.size() < 5) {
            // With two pictures, three File("") entries are appended, giving five entries whose
            // indices 0 to 4 map to photo1 to photo5.
            for (int i = photos.size(); i < 5; i++) {
                photos.add(new File(""));
            }
        }

        List<MultipartBody.Part> files = new ArrayList<>();
        // Entries with an empty name become null. For example, [a.jpg, b.jpg, "", "", ""] gives
        // parts photo1 and photo2 followed by three nulls.
        for (int i = 0; i < photos.size(); i++) {
            MultipartBody.Part file = photos.get(i).getName().equals("") ?
                    null : filePart("photo" + (i + 1), photos.get(i));
            files.add(file);
        }

        ApiService apiService = ApiClient.createService(ApiService.class);
        // The arguments are positional, so their order must match submitComplaint's parameters;
        // here the complainant phone comes before the complainant email.
        Call<Base> response = apiService.submitComplaint(apiKeyPart, categoryPart, naturePart,
                typePart, itemPart, complainantNamePart, complainantIcPart, complainantAddressPart,
                complainantPhonePart, complainantEmailPart, complaineeNamePart, complaineeAddressPart,
                complaineePhonePart, complaintPart, files.get(0), files.get(1), files.get(2),
                files.get(3), files.get(4));
        // Retrofit on Android runs these callbacks on the main thread, so they may touch views
        // directly.
        response.enqueue(new Callback<Base>() {
            @Override
            public void onResponse(Call<Base> call, Response<Base> response) {
                // Both callbacks undo the busy state in the same way: label restored, wheel hidden
                // and fields re-enabled.
                btnSubmit.setText(R.string.submit);
                progressWheel.setVisibility(View.GONE);
                enableFields();
                // A non-2xx HTTP response only restores the button and fields and hides the
                // wheel, with no message from this code.
                if (response.isSuccessful()) {
                    Base base = response.body();
                    String responseCode = base.getResponseCode();
                    // Every response code, including the success code, is passed to
                    // ApiClient.showResponseError before the switch handles the codes known here.
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        // The local record is built from the field values before resetForm runs;
                        // reversing that order would save empty strings.
                        case "101":
                            Complaint complaint = new Complaint();
                            complaint.setReferenceId(base.getRequestId());
                            complaint.setCategory(etCategory.getText().toString());
                            // Unlike the uploaded value, the stored nature and type carry an
                            // "Others: " prefix, so choosing Others with the text "Late delivery"
                            // stores "Others: Late delivery".
                            String nature = etNatureOthers.getText().toString().equals("") ?
                                    etNature.getText().toString() :
                                    "Others: " + etNatureOthers.getText().toString();
                            String type = etTypeOthers.getText().toString().equals("") ?
                                    etType.getText().toString() :
                                    "Others: " + etTypeOthers.getText().toString();
                            String item = etItem.getText().toString().equals("") ?
                                    etItemSpinner.getText().toString() : etItem.getText().toString();
                            complaint.setNature(nature);
                            complaint.setType(type);
                            complaint.setItem(item);
                            // Only the day is kept, formatted dd/MM/yyyy in the device's default
                            // time zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            complaint.setDateTime(simpleDateFormat.format(Calendar.getInstance().getTime()));
                            // Saved locally so the complaint history screen can list it with its
                            // server reference id.
                            DatabaseHelper.getInstance(ComplaintActivity.this).insertComplaint(complaint);
                            resetForm();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintActivity.this, R.style.Dialog);
                            builder.setTitle(R.string.dialog_complaint_title);
                            // The server's request id is shown to the user as the complaint
                            // reference.
                            builder.setMessage(getString(R.string.dialog_complaint_done, complaint.getReferenceId()));
                            // View opens the same history screen as the action_history menu item,
                            // with the same extra.
                            builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int j) {
                                    Intent viewComplaint = new Intent(ComplaintActivity.this, RecyclerViewActivity.class);
                                    viewComplaint.putExtra(getString(R.string.intent_simple_list),
                                            getString(R.string.complaint_history));
                                    startActivity(viewComplaint);
                                }
                            });
                            // Back only closes the dialog, leaving the user on the freshly reset
                            // form.
                            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.show();
                            break;
                        // Codes 501 and 203 get their own toasts; any other code gets nothing
                        // further from this switch, and the form keeps its values.
                        case "501":
                            Toast.makeText(ComplaintActivity.this, R.string.error_upload_failed,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case "203":
                            Toast.makeText(ComplaintActivity.this, R.string.error_email_failed,
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<Base> call, Throwable t) {
                // A transport failure keeps every entered value, so the user can tap submit again
                // once the busy state is cleared.
                ApiClient.showNetworkError(t);
                btnSubmit.setText(R.string.submit);
                progressWheel.setVisibility(View.GONE);
                enableFields();
            }
        });
    }

    /**
     * Evidence is not one of the annotated fields, so it is checked here. This must run before
     * validator.validate(), because onValidationSucceeded reads formValid.
     */
    private void validateEvidence() {
        formValid = true;
        if (!hasEvidence) {
            tvEvidenceHint.setError(getString(R.string.error_field_required));
            formValid = false;
        } else {
            tvEvidenceHint.setError(null);
        }
    }

    /**
     * Shown when storage permission is refused; the picker is not opened.
     */
    void onPermissionsDenied() {
        Toast.makeText(this, R.string.deny_storage, Toast.LENGTH_LONG).show();
    }

    /**
     * When the permission can no longer be requested, the snackbar's action opens this app's
     * system settings page instead.
     */
    void onPermissionsNeverAskAgain() {
        Snackbar sbar = Snackbar.make(scrollView, R.string.rationale_storage, Snackbar.LENGTH_LONG);
        sbar.setAction(R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI tells the app-details settings screen which app to show.
                i.setData(Uri.parse("package:" + getPackageName()));
                // New task, no history and excluded from recents, so the settings screen does not
                // stay in this app's back stack or recents list.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
            }
        });
        // The snackbar's text view is looked up by its material id so its text can be coloured
        // white.
        TextView tv = sbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        sbar.show();
    }

    /**
     * With evidence already attached, the user must confirm a discard first: Discard empties
     * photos and the thumbnails and then opens the picker, while Cancel keeps the current
     * attachments and opens nothing.
     */
    void onPermissionsGranted() {
        if (hasEvidence) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintActivity.this, R.style.Dialog);
            builder.setMessage(R.string.alert_attachments);
            builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    hasEvidence = false;
                    photos = new ArrayList<>();
                    tvEvidenceHint.setVisibility(View.VISIBLE);
                    tvEvidence.setVisibility(View.GONE);
                    RequestCreator request = Picasso.with(ComplaintActivity.this).load("dummy");
                    request.placeholder(R.color.placeholder);
                    request.into(ivEvidence1);
                    request = Picasso.with(ComplaintActivity.this).load("dummy");
                    request.placeholder(R.color.placeholder);
                    request.into(ivEvidence2);
                    request = Picasso.with(ComplaintActivity.this).load("dummy");
                    request.placeholder(R.color.placeholder);
                    request.into(ivEvidence3);
                    request = Picasso.with(ComplaintActivity.this).load("dummy");
                    request.placeholder(R.color.placeholder);
                    request.into(ivEvidence4);
                    request = Picasso.with(ComplaintActivity.this).load("dummy");
                    request.placeholder(R.color.placeholder);
                    request.into(ivEvidence5);
                    pickImages();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.show();
        } else {
            pickImages();
        }
    }

    /**
     * Explains why storage access is needed; tapping OK continues the pending permission request.
     */
    void showPermissionRationale(final PermissionRequest request) {
        Snackbar sbar = Snackbar.make(scrollView, R.string.rationale_storage, Snackbar.LENGTH_LONG);
        sbar.setAction(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.proceed();
            }
        });
        TextView tv = sbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        sbar.show();
    }

    /**
     * A cancelled pick changes nothing, so any earlier attachments stay.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onClick(View v) {
        // Leaves the tutorial. The new title matters: onCreateOptionsMenu checks it, and
        // invalidateOptionsMenu makes it rebuild the menu with the history item.
        if (v.equals(btnOk)) {
            tutContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getString(R.string.lodge_complaint));
            invalidateOptionsMenu();
        } else if (v.equals(etCategory)) {
            showDropdown(v, getResources().getStringArray(R.array.category));
        } else if (v.equals(etNature)) {
            // The nature list depends on the category: price_control gives the price-control list,
            // and any other non-empty category gives the unfair-practice list. With no category
            // chosen, no popup opens.
            String category = etCategory.getText().toString();
            String[] unfair = getResources().getStringArray(R.array.nature_unfair);
            String[] priceControl = getResources().getStringArray(R.array.nature_price_control);
            if (!category.equals("")) {
                showDropdown(v, category.equals(getString(R.string.price_control)) ? priceControl : unfair);
            }
        } else if (v.equals(etType)) {
            // The type list follows the nature: above-max-price and no-car-cert have their own
            // lists, and every other nature shares the common list.
            String nature = etNature.getText().toString();
            String[] common = getResources().getStringArray(R.array.type_common);
            String[] maxPrice = getResources().getStringArray(R.array.type_max_price);
            String[] carCert = getResources().getStringArray(R.array.type_car_cert);
            if (!nature.equals("")) {
                String[] array;
                if (nature.equals(getString(R.string.above_max_price))) {
                    array = maxPrice;
                } else if (nature.equals(getString(R.string.no_car_cert))) {
                    array = carCert;
                } else {
                    array = common;
                }

                showDropdown(v, array);
            }
        } else if (v.equals(etItemSpinner)) {
            // The item list is chosen by matching the type against four string resources (retail,
            // construction, energy and transport); an empty type opens no popup.
            String type = etType.getText().toString();
            String[] retail = getResources().getStringArray(R.array.items_retail);
            String[] construction = getResources().getStringArray(R.array.items_construction);
            String[] energy = getResources().getStringArray(R.array.items_energy);
            String[] transport = getResources().getStringArray(R.array.items_transport);
            if (!type.equals("")) {
                String[] array = null;
                if (type.equals(getString(R.string.retail))) {
                    array = retail;
                } else if (type.equals(getString(R.string.construction))) {
                    array = construction;
                } else if (type.equals(getString(R.string.energy))) {
                    array = energy;
                } else if (type.equals(getString(R.string.transport))) {
                    array = transport;
                }

                showDropdown(v, array);
            }
        } else if (v.equals(btnAttachEvidence)) {
            // Starts the storage permission request through ComplaintPermissions;
            // onRequestPermissionsResult forwards the system's answer to the same helper.
            ComplaintPermissions.requestPermissions(ComplaintActivity.this);
        } else if (v.equals(btnSubmit) && progressWheel.getVisibility() != View.VISIBLE) {
            // Evidence is checked first so formValid is set before the validator's callback runs.
            validateEvidence();
            validator.validate();
        }
    }

    /**
     * Starts on the tutorial title; views are bound before the validator is created so it has
     * populated annotated fields to inspect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        getSupportActionBar().setTitle(getString(R.string.complaint_tut));
        bindViews();
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is added only once the title is lodge_complaint, that is after btnOk; on the
        // tutorial screen the default menu is kept.
        if (!getSupportActionBar().getTitle().equals(getString(R.string.lodge_complaint))) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.complaint, menu);
        return true;
    }

    /**
     * The history action opens the shared list activity with the complaint_history extra; other
     * items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_history:
                Intent viewComplaint = new Intent(this, RecyclerViewActivity.class);
                viewComplaint.putExtra(getString(R.string.intent_simple_list),
                        getString(R.string.complaint_history));
                startActivity(viewComplaint);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        Log.e("TAG", "onPickedSuccessfully: " + images.size());
        boolean invalidType = false, exceedSize = false;
        File file = null;
        for (int i = 0; i < images.size(); i++) {
            final String path = images.get(i).path;
            Log.e("TAG", "path: " + path);

            final String extension = path.substring(path.length() - 4);
            if (extension.contains("jpg") || extension.contains("jpeg") || extension.contains("png")) {
                try {
                    // Compression writes a new file, and that output file, not the original, is
                    // stored in photos and uploaded.
                    file = new Compressor(this).compressToFile(new File(path));
                } catch (IOException e) {
                    // A picture that can't be read or compressed is left out.
                    e.printStackTrace();
                    continue;
                }

                // Integer division in kilobytes: 512000 bytes gives 500 and is rejected, while
                // 511999 bytes gives 499 and is kept.
                long fileSize = file.length() / 1024;
                if (fileSize >= 500) {
                    exceedSize = true;
                } else {
                    hasEvidence = true;
                    tvEvidence.setVisibility(View.VISIBLE);
                    tvEvidenceHint.setVisibility(View.GONE);

                    photos.add(file);
                    // The thumbnail slot is chosen by the picture's position in the picked list,
                    // from 0 to 4.
                    switch (i) {
                        case 0:
                            Picasso.with(this).load(file).into(ivEvidence1);
                            break;
                        case 1:
                            Picasso.with(this).load(file).into(ivEvidence2);
                            break;
                        case 2:
                            Picasso.with(this).load(file).into(ivEvidence3);
                            break;
                        case 3:
                            Picasso.with(this).load(file).into(ivEvidence4);
                            break;
                        case 4:
                            Picasso.with(this).load(file).into(ivEvidence5);
                            break;
                    }
                }
            } else {
                invalidType = true;
            }
        }

        // An invalid type takes priority, so when both problems occur only the toast appears and
        // the size dialog does not.
        if (invalidType) {
            Toast.makeText(this, R.string.error_invalid_pic_type, Toast.LENGTH_LONG).show();
        } else if (exceedSize) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.file_size));
            builder.setMessage(getString(R.string.file_size_exceed));
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    /**
     * Hands the permission result to ComplaintPermissions, which picks among the grant, deny and
     * never-ask handlers above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ComplaintPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        if (formValid)
            submitForm();
    }
}
