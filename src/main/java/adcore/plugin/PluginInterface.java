/*
 * Declares the hooks a plugin implements for the activity's lifecycle stages, its returned
 * activity results and its permission-request answers.
 */
package adcore.plugin;

import android.content.Intent;

/** A plugin that follows the game activity's lifecycle. */
public interface PluginInterface {
    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
