package ch.drabelia.jasstafel.common;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ch.drabelia.helpers.Utils;
import ch.drabelia.jasstafel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The profiles of one board (extra "Name", e.g. "Schieber"): each keeps a copy of that board's
 * settings file. "<Name>Profiles" holds the names and the "ActiveProfile"; switching stores the
 * board's file under the old profile and loads the new one's.
 */
public class Profiles extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String DEFAULT_PROFILE = "Standard";

    private String name;
    private SharedPreferences profiles;
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setCommonPreferences(this);
        setContentView(R.layout.profiles);
        setTitle(R.string.profile);
        name = getIntent().getStringExtra("Name");
        profiles = getSharedPreferences(name + "Profiles", 0);

        list = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit = findViewById(R.id.name);
                if (addProfile(edit.getText().toString().trim()))
                    edit.setText("");
            }
        });
        showProfiles();
    }

    private String getActiveProfile() {
        return profiles.getString("ActiveProfile", DEFAULT_PROFILE);
    }

    private void showProfiles() {
        names.clear();
        names.addAll(profiles.getStringSet("Profiles", Collections.singleton(DEFAULT_PROFILE)));
        Collections.sort(names);
        adapter.notifyDataSetChanged();
        list.setItemChecked(names.indexOf(getActiveProfile()), true);
    }

    private boolean addProfile(String profile) {
        if (profile.isEmpty() || names.contains(profile)) {
            Toast.makeText(this, profile.isEmpty() ? R.string.profileEmpty : R.string.profileExists, Toast.LENGTH_SHORT).show();
            return false;
        }
        // a new profile starts from the current settings
        copy(getSharedPreferences(name, 0), profileSettings(profile));
        Set<String> all = new HashSet<>(names);
        all.add(profile);
        profiles.edit().putStringSet("Profiles", all).apply();
        showProfiles();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String profile = names.get(position);
        if (!profile.equals(getActiveProfile())) {
            SharedPreferences board = getSharedPreferences(name, 0);
            copy(board, profileSettings(getActiveProfile()));
            copy(profileSettings(profile), board);
            profiles.edit().putString("ActiveProfile", profile).apply();
        }
        showProfiles();
    }

    private SharedPreferences profileSettings(String profile) {
        return getSharedPreferences(name + "Profile_" + Uri.encode(profile), 0);
    }

    /**
     * Replaces the content of target by that of source, each value with its stored type.
     */
    private static void copy(SharedPreferences source, SharedPreferences target) {
        SharedPreferences.Editor editor = target.edit().clear();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String)
                editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long)
                editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
        }
        editor.apply();
    }
}
