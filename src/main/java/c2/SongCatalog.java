/*
 * Builds the song list by walking every raw id from RawResources.bell to RawResources.nsh28 and
 * putting each resource entry name into a one-key map under "songPath".
 */
package c2;

import android.content.res.Resources;

import com.drarera.navratri.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import appopen.RawResources;

/**
 * One entry per raw sound, in the order of appopen.RawResources: the three sound effects, then
 * the aartis.
 */
public class SongCatalog {

    public ArrayList getSongs() {
        Resources resources = MyApplication.getInstance().getResources();
        ArrayList songs = new ArrayList();
        // The ids are counted as plain ints, so every id in the range must be a raw entry, or
        // getResourceEntryName throws Resources.NotFoundException.
        for (int id = RawResources.bell; id <= RawResources.nsh28; id++) {
            HashMap<String, String> song = new HashMap<>();
            song.put("songPath", resources.getResourceEntryName(id));
            songs.add(song);
        }
        return songs;
    }
}
