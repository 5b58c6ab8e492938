/*
 * Runs at app start behind a splash layout. It starts a background task that posts the locally
 * stored store version to a delta endpoint and uses the reply to seed or update per-category JSON
 * files in app-private storage, then opens MainActivity. When the request fails or the reply is
 * not successful, the category files are copied from bundled assets the first time, tracked by the
 * store load flag in global_class, and on later runs they are re-parsed and rewritten. On success
 * the new store version is saved, and when changeFlag is nonzero each store record in the reply is
 * merged into the category file chosen by its category name, either overwriting the slot with a
 * matching name or appending a new slot. Back and the task's completion both lead to MainActivity
 * with the same extras, and the completion handler checks isFinishing so that pressing Back first
 * prevents a second launch.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bm.slider.bonmontev1.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity shown while the store sync runs. Its inner task classes call its Context methods
 * (openFileInput, openFileOutput, getApplicationContext, isFinishing) directly, and it holds the
 * two values forwarded to MainActivity.
 */
public class Splash extends Activity {
    private ProgressDialog pDialog;
    int appver = 0;
    /**
     * Forwarded under the "now_playing" extra key by both onBackPressed and onPostExecute, so
     * MainActivity receives whatever this holds when either of them runs.
     */
    String now_playing;
    /**
     * Forwarded under the "earned" extra key on both exit paths, the same way as now_playing.
     */
    String earned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // execute returns at once and doInBackground runs on a worker thread, so loadHomePage and
        // the rest of onCreate run while the sync is still in progress; leaving the splash happens
        // only in onPostExecute or onBackPressed.
        AttemptDownloadDelta downloadDelta = new AttemptDownloadDelta();
        downloadDelta.execute();
        // Called on the main thread right after the task is queued, before any category file has
        // been updated by this launch.
        loadHomePage();
    }

    public void loadHomePage() {

    }

    /**
     * Replaces the whole contents of the app-private file FILENAME with data, because MODE_PRIVATE
     * truncates rather than appends. Text is encoded with the platform default charset, the same
     * charset readFromFile uses to read it back. An IOException from opening or writing ends the
     * call with no result or exception passed to the caller.
     */
    public void writeToFile(String data, String FILENAME) {
        try {
            // The file name must not contain path separators, since openFileOutput only accepts
            // plain names inside the app's files directory; the category_N.txt names used here
            // satisfy that.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(FILENAME, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            // close flushes the characters still held by the writer's encoder into the file, so
            // the data is only fully written once this runs.
            outputStreamWriter.close();
        } catch (IOException e) {

        }
    }


    /**
     * Replaces the default Back behaviour. super is not called, so instead of only closing, the
     * splash opens MainActivity with the same two extras that onPostExecute sends.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("now_playing", now_playing);
        i.putExtra("earned", earned);
        startActivity(i);
        // finish marks this activity as finishing, which onPostExecute tests with isFinishing to
        // avoid starting MainActivity again when the sync completes later. The task itself is not
        // cancelled, so its file updates still run to the end after Back.
        finish();
    }

    /**
     * Posts the current store version, then in doInBackground updates the category files according
     * to the reply and the store load flag; onPostExecute then moves on to MainActivity. The
     * returned state is "SUCCESS" only when the reply parsed and every field read in its success
     * branch was present.
     */
    public class AttemptDownloadDelta extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            int success = 0;
            // Raw reply text, declared outside the try because the merge branches parse it a
            // second time. It is non-null whenever flag is 1, since flag is set only after this is
            // assigned.
            String result = null;
            String state = "FAIL TO CONNECT";
            // Set to 1 only at the end of the success branch, after newVer and changeFlag have
            // been read. Any exception, or a success value other than 1, leaves it at 0 and
            // selects the fallback path below.
            int flag = 0;
            // Meaningful only when flag is 1; the fallback path never reads newVer or changeFlag.
            int newVer = 0;
            int changeFlag = 0;

            JSONObject jsonObject = new JSONObject();
            // The request body is a JSON object sent as the raw POST body, not as form fields.
            String myurl = "https://www.store-app.example/mobileapp/download-delta3.php";
            // Category files are numbered from 1: loop index i maps to categoryPrefix + (i+1) +
            // ".txt", so i = 0 gives category_1.txt and the last is category_<categoryCount>.txt.
            // The same names are used for asset files and for app-private files.
            String categoryPrefix = "category_";
            try {
                // The server gets three string fields: DeltaRequest fixed to SEND, myVersion as
                // the decimal text of the stored store version (12 becomes "12"), and appversion
                // fixed to "1".
                jsonObject.put("DeltaRequest", "SEND");
                jsonObject.put("myVersion", String.valueOf(global_class.getStoreVersion(getApplicationContext())));
                jsonObject.put("appversion", "1");
                String postData = jsonObject.toString();

                URL url = new URL(myurl);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                // Waits up to 25 seconds to connect and 20 seconds between reads. A timeout throws
                // and is handled like any other failure by the catch below, leaving flag at 0.
                httpConnection.setConnectTimeout(25000);
                httpConnection.setReadTimeout(20000);
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                // The body must be written and its writer closed before getInputStream, which
                // completes the request and waits for the response.
                httpConnection.connect();
                OutputStream os = httpConnection.getOutputStream();
                // The body is encoded as UTF-8, while the response below is decoded with the
                // platform default charset.
                BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                br.write(postData);
                br.flush();
                br.close();
                os.close();

                String line;
                // For an HTTP error status, HttpURLConnection.getInputStream throws IOException.
                // That lands in the catch and selects the fallback path.
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    // readLine strips line endings, so a newline is added back. The JSON parser
                    // treats it as whitespace.
                    sb.append(line + "\n");
                }
                in.close();
                httpConnection.disconnect();
                result = sb.toString();

                // Parsed here only for the status and version fields; the merge branches parse the
                // same text again into their own object.
                JSONObject json = new JSONObject(result);
                success = json.getInt("success");
                System.out.println("success:" + json.getInt("success"));
                // Only a success value of exactly 1 counts. Any other number takes the else
                // branch, and a missing or non-integer success key throws into the catch.
                if (success == 1) {
                    Log.d("Login Successful!", json.toString());
                    String appVersion = json.getString("appversion");
                    // Any appversion other than the literal "1.2.9" sets global_class.appVer to 1.
                    // A matching value leaves appVer as it was, so this code never resets it.
                    if(appVersion.equals("1.2.9")){
                        System.out.print("Version is same");
                    } else {
                        global_class.appVer = 1;
                    }
                    // These reads run in order. If a later key such as newVer or changeFlag is
                    // missing, appVer and addStr are already updated while flag stays 0 and the
                    // fallback path runs.
                    global_class.addStr = json.getString("addStr");
                    newVer = json.getInt("newVer");
                    changeFlag = json.getInt("changeFlag");
                    System.out.println(global_class.partnerName);
                    // state and flag change only after every read above has succeeded.
                    state = "SUCCESS";
                    flag = 1;
                } else {
                    state = "FAIL TO CONNECT";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback path, taken on any failure or unsuccessful reply. The store version is not
            // changed; the files are either seeded from assets the first time or re-parsed and
            // rewritten.
            if (flag == 0) {
                // A load flag of 0 means the private category files have not been seeded. Every
                // asset is copied and the flag is then set to 1, so later runs take the else
                // branch.
                if (global_class.getStoreLoadFlag(getApplicationContext()) == 0) {
                    for (int i = 0; i < global_class.categoryCount; i++) {
                        String retailContentString = "";
                        StringBuilder cb = new StringBuilder(categoryPrefix);
                        cb.append(i+1);
                        cb.append(".txt");
                        String FILENAME = cb.toString();
                        // The asset text is parsed before writing, so an asset that is not valid
                        // JSON throws JSONException. Its private file is left untouched, and the
                        // loop goes on with the next index.
                        retailContentString = read_file.readAssetText(FILENAME, getApplicationContext());
                        try {
                            JSONObject obj = new JSONObject(retailContentString);
                            // Stores JSONObject's compact serialisation rather than the raw asset
                            // text.
                            writeToFile(obj.toString(), FILENAME);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Set after the loop even if some assets failed to parse, so a file that
                    // failed is not retried from assets on a later run.
                    global_class.setStoreLoadFlag(getApplicationContext(), 1);
                } else {
                    // Already seeded: each private file is read and written back after a parse
                    // round trip, giving the same content in compact form.
                    for (int i = 0; i < global_class.categoryCount; i++) {
                        String retailContentString = "";
                        StringBuilder cb = new StringBuilder(categoryPrefix);
                        cb.append(i+1);
                        cb.append(".txt");
                        String FILENAME = cb.toString();
                        // readFromFile returns an empty string for a missing file, and parsing
                        // that throws JSONException, so a missing file is skipped rather than
                        // created.
                        retailContentString = readFromFile(FILENAME);
                        try {
                            JSONObject obj = new JSONObject(retailContentString);
                            writeToFile(obj.toString(), FILENAME);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The reply's newVer is stored before any file work, so the next request sends it
                // as myVersion even if a later merge step fails.
                global_class.setStoreVersion(getApplicationContext(),newVer);
                // changeFlag 0 means there are no store records to merge. The files are only
                // seeded from assets if not yet seeded, and the load flag ends at 1 either way.
                if(changeFlag == 0){
                    if (global_class.getStoreLoadFlag(getApplicationContext()) == 0) {
                        for (int i = 0; i < global_class.categoryCount; i++) {
                            String retailContentString = "";
                            StringBuilder cb = new StringBuilder(categoryPrefix);
                            cb.append(i + 1);
                            cb.append(".txt");
                            String FILENAME = cb.toString();

                            // Same seeding as on the fallback path. An asset that fails to parse
                            // is skipped for this index only.
                            retailContentString = read_file.readAssetText(FILENAME, getApplicationContext());

                            try {
                                JSONObject obj = new JSONObject(retailContentString);
                                writeToFile(obj.toString(), FILENAME);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        global_class.setStoreLoadFlag(getApplicationContext(), 1);
                    }else{
                        // Already seeded with nothing to merge, so only the flag is set again and
                        // no file is touched.
                        global_class.setStoreLoadFlag(getApplicationContext(), 1);
                    }
                } else {
                    // A nonzero changeFlag means the reply's store records are merged into the
                    // files. When the load flag is 0, the files are first seeded from assets so
                    // that the merge below has files to read.
                    if (global_class.getStoreLoadFlag(getApplicationContext()) == 0) {
                        System.out.println("AJDB102");
                        for (int i = 0; i < global_class.categoryCount; i++) {
                            String retailContentString = "";
                            StringBuilder cb = new StringBuilder(categoryPrefix);
                            cb.append(i + 1);
                            cb.append(".txt");
                            String FILENAME = cb.toString();
                            System.out.println("AJDB103" + FILENAME);
                            retailContentString = read_file.readAssetText(FILENAME, getApplicationContext());
                            try {
                                JSONObject obj = new JSONObject(retailContentString);
                                writeToFile(obj.toString(), FILENAME);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The flag is set before the merge, so a merge that throws partway through
                        // still counts as seeded.
                        global_class.setStoreLoadFlag(getApplicationContext(), 1);
                        try{
                            // Second parse of the reply text kept in result. Each record below
                            // reads its keys from this object.
                            JSONObject jsonObj = new JSONObject(result);
                            // The reply lists totalstore records with 1-based suffixed keys:
                            // record i+1 has N(i+1), categoryName(i+1), and U, B, D, BF, AF, OF
                            // and IM with the same suffix. A missing N or categoryName key throws
                            // into the outer catch and stops all remaining records.
                            int totalStore = jsonObj.getInt("totalstore");
                            System.out.println("AJDB104:"+totalStore);
                            for(int i = 0; i < totalStore;i++){
                                System.out.println("AJDB105");
                                StringBuilder cb = new StringBuilder("N");
                                cb.append(i+1);
                                String temp_str = cb.toString();
                                String stringDb = jsonObj.getString(temp_str);
                                StringBuilder sb = new StringBuilder("categoryName");
                                sb.append(i+1);
                                String temp_str1 = sb.toString();
                                String categoryName = jsonObj.getString(temp_str1);
                                System.out.println("AJDB106"+categoryName);
                                // map the store category to its local category file; unknown categories are skipped
                                String FILENAME;
                                // Exact, case-sensitive match on the reply's category name. For
                                // example, categoryName3 = "Grocery" sends record 3 to
                                // category_6.txt.
                                switch (categoryName) {
                                    case "Food and Beverages":
                                        FILENAME = "category_4.txt";
                                        break;
                                    case "Medicine":
                                        FILENAME = "category_5.txt";
                                        break;
                                    case "Gifts":
                                        FILENAME = "category_9.txt";
                                        break;
                                    case "Hotels and Travel":
                                        FILENAME = "category_7.txt";
                                        break;
                                    case "Recharge and Bills":
                                        FILENAME = "category_2.txt";
                                        break;
                                    case "Grocery":
                                        FILENAME = "category_6.txt";
                                        break;
                                    case "Electronics":
                                        FILENAME = "category_3.txt";
                                        break;
                                    case "Books and Education":
                                        FILENAME = "category_10.txt";
                                        break;
                                    case "Sports":
                                        FILENAME = "category_11.txt";
                                        break;
                                    case "Kids":
                                        FILENAME = "category_8.txt";
                                        break;
                                    case "Automobiles":
                                        FILENAME = "category_12.txt";
                                        break;
                                    case "Health and Beauty":
                                        FILENAME = "category_13.txt";
                                        break;
                                    case "Home Decor":
                                        FILENAME = "category_14.txt";
                                        break;
                                    case "Tools and Hardware":
                                        FILENAME = "category_15.txt";
                                        break;
                                    case "Fashion":
                                        FILENAME = "category_1.txt";
                                        break;
                                    default:
                                        // continue moves to the next record and also skips the
                                        // setStoreLoadFlag call at the end of the loop body.
                                        continue;

                                }
                                String retailContentString = "";
                                // Reads the file produced by seeding or by earlier merges. A
                                // missing file reads as empty, and parsing that throws
                                // JSONException, which skips this record.
                                retailContentString = readFromFile(FILENAME);
                                try {
                                    System.out.println("AJDB1071"+categoryName);
                                    JSONObject obj = new JSONObject(retailContentString);
                                    // The file holds totalstore slots, each a group of keys
                                    // suffixed with the slot number (N1, U1 ... IM1). Slots must
                                    // run without gaps from 1, since a missing N key inside that
                                    // range throws and skips the record.
                                    int totalStoreStoreType = obj.getInt("totalstore");
                                    System.out.println("AJDB106"+totalStoreStoreType);
                                    boolean storeExsists = false;
                                    String nameFile ;
                                    String nameDb ;
                                    int firstIndexFound = 0;
                                    int index ;
                                    // Linear search for the first slot whose N value equals this
                                    // record's N value, using exact string equality.
                                    for(index = 0 ; index < totalStoreStoreType; index ++){
                                        StringBuilder ab = new StringBuilder("N");
                                        ab.append(index+1);
                                        String temp_str2 = ab.toString();
                                        nameFile = obj.getString(temp_str2);
                                        System.out.println("nameFile" +nameFile);
                                        // temp_str still holds N(i+1) from the top of the record
                                        // loop, so the same record name is compared on every pass.
                                        nameDb = jsonObj.getString(temp_str);
                                        System.out.println("nameDb" +nameDb);
                                        if(nameFile.equals(nameDb)){
                                            firstIndexFound = index + 1;
                                            storeExsists = true;
                                            // Setting index to the total ends the loop after the
                                            // increment, so only the first matching slot is used
                                            // when names repeat. A match at index 2 gives
                                            // firstIndexFound 3, and slot 3 is updated.
                                            index = totalStoreStoreType;
                                        }
                                    }
                                    // Match: the matched slot's eight fields are overwritten with
                                    // the record's values. totalstore is unchanged, so no slot is
                                    // added.
                                    if(storeExsists){
                                        StringBuilder ab = new StringBuilder("N");
                                        ab.append(firstIndexFound);
                                        String temp_str2 = ab.toString();
                                        StringBuilder cd = new StringBuilder("N");
                                        cd.append(i+1);
                                        String temp_str3 = cd.toString();
                                        // Each field copy maps reply key X(i+1) to file key
                                        // X(firstIndexFound). With i = 0 and firstIndexFound = 3,
                                        // reply N1 goes to file N3.
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        System.out.println("newStr"+temp_str2+temp_str3+jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("U");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("U");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("B");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("B");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        // B is not copied as is: the literal "+ Referral" is
                                        // appended to the reply's value, so "10%" is stored as
                                        // "10%+ Referral".
                                        ab = new StringBuilder(jsonObj.getString(temp_str3));
                                        ab.append("+ Referral");
                                        String temp_str4 = ab.toString();
                                        obj.put(temp_str2,temp_str4);
                                        ab = new StringBuilder("D");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("D");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("BF");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("BF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("AF");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("AF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        System.out.println("temp_str"+jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("OF");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("OF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("IM");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("IM");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        // IM is stored as an absolute address: the reply's
                                        // relative path is prefixed with the store site's base
                                        // address before it goes into the slot.
                                        String temp_str5 = jsonObj.getString(temp_str3);
                                        ab = new StringBuilder("http://store-app.example/");
                                        ab.append(temp_str5);
                                        String temp_str6 = ab.toString();
                                        obj.put(temp_str2,temp_str6);
                                    } else {
                                        // No match: the record becomes a new slot after the last
                                        // one. A file with totalstore 7 gets slot 8 with keys N8
                                        // to IM8, and totalstore is written back as 8 at the end
                                        // of this branch.
                                        totalStoreStoreType = totalStoreStoreType + 1;
                                        StringBuilder ab = new StringBuilder("N");
                                        ab.append(totalStoreStoreType);
                                        String temp_str2 = ab.toString();
                                        StringBuilder cd = new StringBuilder("N");
                                        cd.append(i+1);
                                        String temp_str3 = cd.toString();
                                        System.out.println("temp_str_NEW"+temp_str2);
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("U");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("U");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("B");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("B");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        ab = new StringBuilder(jsonObj.getString(temp_str3));
                                        ab.append("+ Referral");
                                        String temp_str4 = ab.toString();
                                        obj.put(temp_str2,temp_str4);
                                        ab = new StringBuilder("D");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("D");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("BF");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("BF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("AF");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("AF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        System.out.println("temp_str"+jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("OF");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("OF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("IM");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("IM");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        String temp_str5 = jsonObj.getString(temp_str3);
                                        ab = new StringBuilder("http://store-app.example/");
                                        ab.append(temp_str5);
                                        String temp_str6 = ab.toString();
                                        obj.put(temp_str2,temp_str6);
                                        System.out.println("temp_str_total"+temp_str6);
                                        // totalstore is updated only after all eight fields are
                                        // put. If a reply field is missing, the JSONException also
                                        // skips the write below, so the file keeps its old count
                                        // and contents.
                                        obj.put("totalstore",totalStoreStoreType);
                                        System.out.println("temp_str_total"+totalStoreStoreType);
                                    }
                                    // The whole category file is rewritten once per record, so a
                                    // later record in the same category reads the file as updated
                                    // by the earlier one.
                                    writeToFile(obj.toString(), FILENAME);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Repeats the value already set before the merge; it has no effect
                                // on which records are processed.
                                global_class.setStoreLoadFlag(getApplicationContext(), 1);
                            }

                        }catch(Exception e){
                            // Catches anything thrown outside the per-record try, such as a
                            // missing totalstore, N or categoryName key in the reply. Records
                            // already merged keep their file changes; later ones are not
                            // processed.
                            e.printStackTrace();
                        }
                        global_class.setStoreLoadFlag(getApplicationContext(), 1);
                    }else{
                        System.out.println("AJDB108");
                        try{
                            // Already seeded: same merge as the branch above, without the asset
                            // seeding step. Each record is matched and overwritten or appended
                            // exactly as described there.
                            JSONObject jsonObj = new JSONObject(result);
                            int totalStore = jsonObj.getInt("totalstore");
                            System.out.println("AJDB104:"+totalStore);
                            // Records are processed in reply order, and each record's file is
                            // written before the next record is read.
                            for(int i = 0; i < totalStore;i++){
                                StringBuilder cb = new StringBuilder("N");
                                cb.append(i+1);
                                String temp_str = cb.toString();
                                String stringDb = jsonObj.getString(temp_str);
                                StringBuilder sb = new StringBuilder("categoryName");
                                sb.append(i+1);
                                String temp_str1 = sb.toString();
                                String categoryName = jsonObj.getString(temp_str1);
                                System.out.println("AJDB106"+categoryName);
                                // map the store category to its local category file; unknown categories are skipped
                                String FILENAME;
                                // Same name-to-file mapping as the first merge loop. The two
                                // switches must stay identical, or a category would be routed to a
                                // different file depending on whether seeding ran in this launch.
                                switch (categoryName) {
                                    case "Food and Beverages":
                                        FILENAME = "category_4.txt";
                                        break;
                                    case "Medicine":
                                        FILENAME = "category_5.txt";
                                        break;
                                    case "Gifts":
                                        FILENAME = "category_9.txt";
                                        break;
                                    case "Hotels and Travel":
                                        FILENAME = "category_7.txt";
                                        break;
                                    case "Recharge and Bills":
                                        FILENAME = "category_2.txt";
                                        break;
                                    case "Grocery":
                                        FILENAME = "category_6.txt";
                                        break;
                                    case "Electronics":
                                        FILENAME = "category_3.txt";
                                        break;
                                    case "Books and Education":
                                        FILENAME = "category_10.txt";
                                        break;
                                    case "Sports":
                                        FILENAME = "category_11.txt";
                                        break;
                                    case "Kids":
                                        FILENAME = "category_8.txt";
                                        break;
                                    case "Automobiles":
                                        FILENAME = "category_12.txt";
                                        break;
                                    case "Health and Beauty":
                                        FILENAME = "category_13.txt";
                                        break;
                                    case "Home Decor":
                                        FILENAME = "category_14.txt";
                                        break;
                                    case "Tools and Hardware":
                                        FILENAME = "category_15.txt";
                                        break;
                                    case "Fashion":
                                        FILENAME = "category_1.txt";
                                        break;
                                    default:
                                        continue;

                                }
                                String retailContentString = "";
                                // A category file that was never seeded and never written reads as
                                // empty, so this record is skipped.
                                retailContentString = readFromFile(FILENAME);
                                try {
                                    System.out.println("AJDB1075"+categoryName+FILENAME);
                                    JSONObject obj = new JSONObject(retailContentString);
                                    int totalStoreStoreType = obj.getInt("totalstore");
                                    System.out.println("AJDB106"+totalStoreStoreType);
                                    boolean storeExsists = false;
                                    String nameFile ;
                                    String nameDb ;
                                    int firstIndexFound = 0;
                                    int index ;
                                    // Same first-match search as above. With a file totalstore of
                                    // 0 the loop does not run, and the record is appended as slot
                                    // 1.
                                    for(index = 0 ; index < totalStoreStoreType; index ++){
                                        StringBuilder ab = new StringBuilder("N");
                                        ab.append(index+1);
                                        String temp_str2 = ab.toString();
                                        nameFile = obj.getString(temp_str2);
                                        System.out.println("nameFile" +nameFile);
                                        nameDb = jsonObj.getString(temp_str);
                                        System.out.println("nameDb" +nameDb);
                                        if(nameFile.equals(nameDb)){
                                            firstIndexFound = index + 1;
                                            storeExsists = true;
                                            // Forces the search to stop at the first slot with an
                                            // equal name.
                                            index = totalStoreStoreType;
                                        }
                                    }
                                    // Match case: eight fields overwrite slot firstIndexFound, and
                                    // totalstore is left as it was.
                                    if(storeExsists){
                                        StringBuilder ab = new StringBuilder("N");
                                        ab.append(firstIndexFound);
                                        String temp_str2 = ab.toString();
                                        StringBuilder cd = new StringBuilder("N");
                                        cd.append(i+1);
                                        String temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        System.out.println("newStr"+temp_str2+temp_str3+jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("U");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("U");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("B");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("B");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        // Same "+ Referral" suffix on B as in the first merge
                                        // loop, so both branches store B values in the same form.
                                        ab = new StringBuilder(jsonObj.getString(temp_str3));
                                        ab.append("+ Referral");
                                        String temp_str4 = ab.toString();
                                        obj.put(temp_str2,temp_str4);
                                        ab = new StringBuilder("D");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("D");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("BF");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("BF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("AF");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("AF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        System.out.println("temp_str"+jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("OF");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("OF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("IM");
                                        ab.append(firstIndexFound);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("IM");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        // The reply's IM path gets the store site's base address
                                        // prepended, as in the first merge loop.
                                        String temp_str5 = jsonObj.getString(temp_str3);
                                        ab = new StringBuilder("http://store-app.example/");
                                        ab.append(temp_str5);
                                        String temp_str6 = ab.toString();
                                        obj.put(temp_str2,temp_str6);
                                    } else {
                                        // Append case: for a file with totalstore 0, the new slot
                                        // is 1 and totalstore becomes 1.
                                        totalStoreStoreType = totalStoreStoreType + 1;
                                        StringBuilder ab = new StringBuilder("N");
                                        ab.append(totalStoreStoreType);
                                        String temp_str2 = ab.toString();
                                        StringBuilder cd = new StringBuilder("N");
                                        cd.append(i+1);
                                        String temp_str3 = cd.toString();
                                        System.out.println("temp_str_NEW"+temp_str2);
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("U");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("U");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("B");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("B");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        ab = new StringBuilder(jsonObj.getString(temp_str3));
                                        ab.append("+ Referral");
                                        String temp_str4 = ab.toString();
                                        obj.put(temp_str2,temp_str4);
                                        ab = new StringBuilder("D");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("D");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("BF");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("BF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("AF");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("AF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        System.out.println("temp_str"+jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("OF");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("OF");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        obj.put(temp_str2,jsonObj.getString(temp_str3));
                                        ab = new StringBuilder("IM");
                                        ab.append(totalStoreStoreType);
                                        temp_str2 = ab.toString();
                                        cd = new StringBuilder("IM");
                                        cd.append(i+1);
                                        temp_str3 = cd.toString();
                                        String temp_str5 = jsonObj.getString(temp_str3);
                                        ab = new StringBuilder("http://store-app.example/");
                                        ab.append(temp_str5);
                                        String temp_str6 = ab.toString();
                                        obj.put(temp_str2,temp_str6);
                                        System.out.println("temp_str_total"+temp_str6);
                                        // Written only after every field of the new slot was read
                                        // successfully, so the count never points at a
                                        // half-written slot in the saved file.
                                        obj.put("totalstore",totalStoreStoreType);
                                        System.out.println("temp_str_total"+totalStoreStoreType);
                                    }
                                    // The category file is replaced with the merged object. A
                                    // failed write is not reported, and the next record reads
                                    // whatever the file then holds.
                                    writeToFile(obj.toString(), FILENAME);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                global_class.setStoreLoadFlag(getApplicationContext(), 1);
                            }

                        }catch(Exception e){
                            // A failure outside the per-record try stops the remaining records but
                            // keeps the files already written.
                            e.printStackTrace();
                        }

                        global_class.setStoreLoadFlag(getApplicationContext(), 1);
                    }
                }
            }
            // Returned to onPostExecute, which moves on to MainActivity whichever value it gets.
            return state;

        }



        /**
         * Shows a long toast with the no-network message when there is no active network, or it is
         * neither connected nor connecting. A connected network produces no output.
         */
        private void checkConnection(Context context) {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which is why
            // null is tested before isConnectedOrConnecting.
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null == networkInfo || !networkInfo.isConnectedOrConnecting()) {

                Toast.makeText(context, R.string.no_network_connection_toast,
                        Toast.LENGTH_LONG).show();
            } else {
            }
        }

        /**
         * Reads an app-private file into one string, joining lines with no separator because
         * readLine drops line endings; for JSON text this only removes whitespace between tokens.
         * A missing file or a read error yields the empty string, which callers then fail to parse
         * as JSON.
         */
        private String readFromFile(String FILENAME) {

            String ret = "";

            try {
                // openFileInput throws FileNotFoundException rather than returning null when the
                // file is absent, so the missing-file case ends in the first catch.
                InputStream inputStream = openFileInput(FILENAME);
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            inputStream);
                    BufferedReader bufferedReader = new BufferedReader(
                            inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }

                    // Closing the stream from openFileInput closes the file; the wrapping readers
                    // add only buffers.
                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }

            return ret;
        }

        /**
         * Runs on the main thread once doInBackground returns, whatever state it returned, and
         * replaces the splash with MainActivity.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return; // Back has already opened MainActivity
            }

            // Splash.this is needed because this inside the task is the task itself, and the
            // Intent needs the activity as its Context.
            Intent i = new Intent(Splash.this, MainActivity.class);
            i.putExtra("now_playing", now_playing);
            i.putExtra("earned", earned);
            startActivity(i);

            finish();
        }

    }



    /**
     * Fetches five banner entries and stores them in global_class.bannerTag and
     * global_class.bannerLink at indices 0 to 4. It defines no onPostExecute, so its only effects
     * are those arrays and the returned state.
     */
    public class AttemptDownloadBanner extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            int success = 0;
            String state = "FAIL TO CONNECT";
            int flag = 0;
            int access = 0;
            JSONObject jsonObject = new JSONObject();
            String myurl = "https://www.store-app.example/mobileapp/fetch-banner.php";

            try {
                // The body carries only DeltaRequest set to SEND, with no version field.
                jsonObject.put("DeltaRequest", "SEND");
                String postData = jsonObject.toString();
                URL url = new URL(myurl);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(25000);
                httpConnection.setReadTimeout(20000);
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.connect();
                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                br.write(postData);
                br.flush();
                br.close();
                os.close();

                String line;
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();
                httpConnection.disconnect();
                String result = sb.toString();
                System.out.println("result:" + result);

                JSONObject json = new JSONObject(result);
                success = json.getInt("success");
                System.out.println("success:" + json.getInt("success"));
                if (success == 1) {
                    Log.d("Login Successful!", json.toString());
                    // Reply keys here are 0-based (imgtag0 to imgtag4, img0 to img4), unlike the
                    // 1-based keys of the delta reply. Both arrays need at least five slots. A
                    // missing key at, say, i = 3 leaves indices 0 to 2 already updated while state
                    // stays "FAIL TO CONNECT".
                    for(int i = 0; i < 5 ; i++){
                        global_class.bannerTag[i] = json.getString("imgtag"+i);
                        // Each link is the site's base address followed by the reply's img value
                        // for the same index.
                        global_class.bannerLink[i] = "http://www.store-app.example/" + json.getString("img"+i);
                    }
                    state = "SUCCESS";
                } else {
                    state = "FAIL TO CONNECT";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "SUCCESS" only when all five tag and link pairs were stored; otherwise "FAIL TO
            // CONNECT".
            return state;

        }

    }
}
