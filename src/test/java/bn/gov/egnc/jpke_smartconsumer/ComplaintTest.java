/*
 * Exercises the complaint screen under Robolectric with native graphics, so that real bitmaps can
 * be drawn and compressed into test pictures. Each test starts a fresh ComplaintActivity and
 * reveals the form from its instructions page. It then fills the fields and dependent dropdowns,
 * attaches pictures by answering the system picker's intent, and submits to the local test server,
 * whose received complaints the tests inspect. All helpers share the one activity field, and their
 * order matters: showForm comes before any field work, attach (which grants permissions) before a
 * bare pick, and fillForm before submit for a complaint meant to be sent.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apiserver.ApiServer;

import bn.gov.egnc.jpke_smartconsumer.activities.ComplaintActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the complaint form, its evidence, its submission and the local history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintTest {
    /**
     * Storage comes first: the rationale tests set it through PERMISSIONS[0], and the
     * requested-permission check compares the whole array in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Picture files are written into this folder, which the rule removes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final TestServer api = new TestServer();
    private ComplaintActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
    }

    /**
     * A test that points the server's photo folder elsewhere through this system property must not
     * affect later tests, so the property is cleared after every test, failed ones too.
     */
    @After
    public void clearPhotoFolder() {
        System.clearProperty("apiserver.photos");
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Opens a dropdown field, returns what it offers and picks the given value (if any). */
    private List<String> choose(int id, String value) {
        // Robolectric reports only the latest popup, so the one seen before the click is kept for
        // comparison. If the click opened no new popup, the field offered nothing and an empty
        // list is returned, as happens with nature before a category is chosen.
        ListPopupWindow before = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        field(id).performClick();
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        if (popup == before) return List.of();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            offered.add((String) popup.getListView().getAdapter().getItem(i));
        }
        // A wanted value is clicked by its index among the offered items. Without one, the popup
        // is dismissed so that it does not stay open over later steps.
        if (value != null) popup.performItemClick(offered.indexOf(value));
        else popup.dismiss();
        return offered;
    }

    /**
     * The screen opens on an instructions page, and its OK button reveals the scrolling form and
     * changes the title.
     */
    private void showForm() {
        assertEquals("How to lodge a complaint", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
        assertEquals("Lodge a Complaint", activity.getSupportActionBar().getTitle());
    }

    /** A picture file; a large one is noise that stays over 500 KB after compression. */
    private File picture(String name, boolean large) throws Exception {
        // At 900 by 900 the picture has 810,000 pixels of random colour, which PNG cannot shrink
        // much, whereas 120 by 120 of one colour compresses to a tiny file.
        int size = large ? 900 : 120;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the file size, the same on every run, and the
        // 0xFF000000 mask keeps each pixel opaque.
        Random random = new Random(1);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) bitmap.setPixel(x, y, large ? 0xFF000000 | random.nextInt() : Color.RED);
        }
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Attaches evidence with the permissions granted, picking the given files in the system picker. */
    private void attach(File... files) {
        // Granting both permissions first makes the attach click go straight to the picker, with
        // no rationale snackbar and no permission request.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.findViewById(R.id.btn_attach_evidence).performClick();
        pick(files);
    }

    private void pick(File... files) {
        // The click's work is queued on the main looper, so the looper is run before the started
        // picker intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the recorded starts keeps this request from showing up in a later
        // getNextStartedActivity check.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        Intent result = new Intent();
        // One picked file comes back as the intent's data. Several come back as ClipData, built
        // from the first URI with an empty label and then extended item by item, the way a
        // multi-select picker answers.
        if (files.length == 1) {
            result.setData(Uri.fromFile(files[0]));
        } else {
            result.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(files[0])));
            for (int i = 1; i < files.length; i++) result.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(files[i])));
        }
        // Delivers the picker's answer as a confirmed result, then runs the looper so that the
        // activity has handled it before the caller asserts.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillForm(String email) {
        // Dropdowns are chosen in the order category, nature, type, item, because each later list
        // depends on the earlier choice and changing an earlier one clears what follows.
        choose(R.id.et_category, "Price Control");
        choose(R.id.et_nature, "Selling above maximum price");
        choose(R.id.et_type, "Retail");
        choose(R.id.et_item_spinner, "Sugar");
        int[] ids = {R.id.et_complainant_name, R.id.et_complainant_ic, R.id.et_complainant_address, R.id.et_complainant_email,
                R.id.et_complainant_phone, R.id.et_complainee_name, R.id.et_complainee_address, R.id.et_complainee_phone,
                R.id.et_complaint};
        // The email is a parameter so that a test can submit an address the server refuses, and
        // the values line up with the ids by index.
        String[] values = {"Siti Aminah", "01-234567", "Kg Kiulap", email, "8123456", "Kedai Maju", "Gadong", "2456789",
                "Sugar sold at $1.50 per kg"};
        for (int i = 0; i < ids.length; i++) field(ids[i]).setText(values[i]);
    }

    private void submit() {
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void dropdownsOfferTheListsTheChoicesPickAndClearWhatDependsOnThem() {
        showForm();
        assertEquals(List.of(), choose(R.id.et_nature, null)); // nothing before a category
        assertEquals(List.of("Unfair Trade Practice", "Price Control"), choose(R.id.et_category, "Price Control"));
        assertEquals(List.of("Selling above maximum price", "No car price certificate", "Others"),
                choose(R.id.et_nature, "No car price certificate"));
        assertEquals(List.of("Transport"), choose(R.id.et_type, "Transport"));
        assertEquals(List.of("New car", "Motorcycle"), choose(R.id.et_item_spinner, "New car"));

        // Changing the nature clears type and item even though the category stays the same.
        choose(R.id.et_nature, "Selling above maximum price");
        assertEquals("", field(R.id.et_type).getText().toString());
        assertEquals("", field(R.id.et_item_spinner).getText().toString());
        assertEquals(List.of("Retail", "Construction", "Energy"), choose(R.id.et_type, "Energy"));
        assertEquals(List.of("Petrol", "Diesel", "LPG"), choose(R.id.et_item_spinner, "Diesel"));

        choose(R.id.et_category, "Unfair Trade Practice");
        assertEquals("", field(R.id.et_nature).getText().toString());
        assertEquals("", field(R.id.et_item_spinner).getText().toString());
        assertEquals(List.of("Misleading conduct", "False representation", "Unfair contract terms", "Others"),
                choose(R.id.et_nature, "Others"));
        assertEquals(View.VISIBLE, field(R.id.et_nature_others).getVisibility());
        assertEquals(List.of("Retail", "Restaurant", "Services", "Others"), choose(R.id.et_type, "Others"));
        assertEquals(View.VISIBLE, field(R.id.et_type_others).getVisibility());
        // for these natures the item is typed in
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_item_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_item_spinner_container).getVisibility());
        choose(R.id.et_type, "Restaurant");
        assertEquals(View.GONE, field(R.id.et_type_others).getVisibility());
    }

    @Test
    public void emptyShownFieldsAndMissingEvidenceAreMarkedAndNothingIsSent() {
        showForm();
        fillForm("siti@example.com");
        field(R.id.et_complainee_address).setText("");
        submit();
        // Only the emptied field gets an error, and the filled name field stays without one.
        assertNotNull(field(R.id.et_complainee_address).getError());
        assertNull(field(R.id.et_complainant_name).getError());
        // hidden fields are not checked
        assertNull(field(R.id.et_nature_others).getError());
        // No picture was attached, so the evidence hint carries the required-field error.
        assertEquals("This field is required", ((TextView) activity.findViewById(R.id.tv_evidence_hint)).getError().toString());
        // The hidden progress wheel and the empty server list show that validation stops the
        // submission before any request is made.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_wheel).getVisibility());
        assertTrue(api.server.complaints.isEmpty());
    }

    /** The text and action of the snackbar shown now, which is then let go. */
    private List<String> snackbar(boolean clickAction) {
        // Runs queued work so that the snackbar is on screen, then finds its text and action views
        // in the window's decor by the design library's ids.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        TextView text = decor.findViewById(R.id.snackbar_text);
        TextView action = decor.findViewById(R.id.snackbar_action);
        List<String> shown = List.of(text.getText().toString(), action.getText().toString());
        if (clickAction) action.performClick();
        // Advancing ten seconds lets the snackbar time out, so the next call finds a new snackbar
        // rather than this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return shown;
    }

    @Test
    public void evidenceGoesThroughThePermissionCheckToThePicker() {
        showForm();
        // with the rationale to show, its OK asks for the permissions
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        activity.findViewById(R.id.btn_attach_evidence).performClick();
        assertEquals(List.of("Storage and camera access are needed to attach photos.", "OK"), snackbar(true));
        assertEquals(List.of(PERMISSIONS), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // A result of -1 is PackageManager.PERMISSION_DENIED, and while the rationale is still
        // due, a denial only shows a toast.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{-1, -1});
        assertEquals("Photos cannot be attached without storage access.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        // Once the rationale is no longer due, the same denial offers Settings in a snackbar
        // instead of the toast.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{-1, -1});
        assertEquals(List.of("Storage and camera access are needed to attach photos.", "Settings"), snackbar(false));

        // A result of 0 is PERMISSION_GRANTED, and granting both permissions starts the picker.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void picturesAreCheckedForTypeAndSizeAndShownAsPreviews() throws Exception {
        showForm();
        // receipt.gif holds PNG bytes, so the toast that refuses it comes from its .gif name. The
        // real PNG is still attached and previewed.
        attach(picture("receipt.png", false), picture("receipt.gif", false));
        assertEquals("Only JPG and PNG photos can be attached", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_evidence).getVisibility());
        ImageView preview = activity.findViewById(R.id.iv_evidence_1);
        // The preview is set after decoding, so the test waits for its drawable.
        TestServer.await(() -> preview.getDrawable() != null);

        // a new pick first discards what was attached
        activity.findViewById(R.id.btn_attach_evidence).performClick();
        // The discard dialog's positive button clears the earlier attachment. The picker then
        // opens without a permission step, because both permissions are already granted.
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(picture("shelf.png", true));
        AlertDialog tooLarge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Each photo must be smaller than 500 KB.",
                ((TextView) tooLarge.findViewById(android.R.id.message)).getText().toString());
        // The hint shows again because the too-large photo was not kept, so nothing is attached.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_evidence_hint).getVisibility());

        // a picture whose compressed copy can't be written is left out
        assertTrue(new File(activity.getCacheDir(), "images/receipt.jpg").mkdirs());
        // The directory made at images/receipt.jpg in the cache occupies the path the compressed
        // copy would be written to, so writing that copy fails.
        attach(picture("receipt.jpg", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_evidence_hint).getVisibility());
    }

    @Test
    public void validComplaintIsSentStoredAndListed() throws Exception {
        showForm();
        fillForm("siti@example.com");
        attach(picture("receipt.png", false));
        submit();
        // The progress wheel going away marks the end of the request, and only then is the
        // server's list checked.
        TestServer.await(() -> activity.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertEquals(1, api.server.complaints.size());
        JsonObject sent = api.server.complaints.get(0);
        assertEquals("Price Control", sent.get("category").getAsString());
        assertEquals("Sugar", sent.get("item").getAsString());
        assertEquals("siti@example.com", sent.get("cust_email").getAsString());
        assertEquals("8123456", sent.get("cust_contact").getAsString());
        assertEquals(1, sent.getAsJsonArray("photos").size());
        // The server keeps each photo as a file and records its path, so a non-empty file shows
        // that the upload carried the picture.
        assertTrue(new File(sent.getAsJsonArray("photos").get(0).getAsString()).length() > 0);

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first complaint on a freshly served data file gets the reference C00001.
        assertEquals("Your complaint has been received. Reference number: C00001",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // A successful submission empties the form fields.
        assertEquals("", field(R.id.et_category).getText().toString());
        assertEquals("", field(R.id.et_complaint).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerViewActivity history = Screens.follow(activity, RecyclerViewActivity.class);
        assertEquals("Complaint History", history.getSupportActionBar().getTitle());
        // History shows the lodging date as dd/MM/yyyy, so the expected row uses the day the test
        // runs.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        assertEquals(List.of("#C00001 | Price Control | Selling above maximum price > Retail | Sugar | Lodged on " + today),
                ListRows.texts(history.findViewById(R.id.recycler_view)));

        shadowOf(activity).clickMenuItem(R.id.action_history);
        assertEquals("Complaint History", Screens.follow(activity, RecyclerViewActivity.class).getSupportActionBar().getTitle());

        // the reset form takes a second complaint whose item is typed in
        fillForm("siti@example.com");
        choose(R.id.et_category, "Unfair Trade Practice");
        choose(R.id.et_nature, "Misleading conduct");
        choose(R.id.et_type, "Retail");
        // isShown is true only when the field and all its parents are visible, so this checks that
        // the typed item field took over from the dropdown.
        assertTrue(field(R.id.et_item).isShown());
        field(R.id.et_item).setText("Rice cooker");
        attach(picture("advert.png", false));
        submit();
        TestServer.await(() -> activity.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertEquals(2, api.server.complaints.size());
        assertEquals("Rice cooker", api.server.complaints.get(1).get("item").getAsString());
    }

    @Test
    public void serverCodes203And501ShowTheirToasts() throws Exception {
        showForm();
        // With "not an address" as the email, the server answers code 203: the complaint is kept,
        // but its confirmation email cannot be sent.
        fillForm("not an address");
        attach(picture("receipt.png", false));
        submit();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The complaint was saved but its confirmation email could not be sent", ShadowToast.getTextOfLatestToast());
        // the form can be corrected and its evidence attached again
        assertTrue(field(R.id.et_complainant_email).isFocusable());
        // After the failed send, the fields and the attach button are usable again.
        assertTrue(activity.findViewById(R.id.btn_attach_evidence).isEnabled());

        // a photo folder that cannot be made: the server cannot keep the photos
        System.setProperty("apiserver.photos", folder.newFile("not-a-folder").getPath() + "/photos");
        // A path under a regular file cannot be made into a directory, so the server, served again
        // after the property is set, cannot keep photos and answers 501.
        api.serve(new File(ApiServer.defaultDataFile()));
        // Clearing the toasts makes the wait below end only on the new toast.
        ShadowToast.reset();
        // With the email corrected, the photo folder is the only failure left.
        field(R.id.et_complainant_email).setText("siti@example.com");
        submit();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The photos could not be uploaded", ShadowToast.getTextOfLatestToast());
    }
}
