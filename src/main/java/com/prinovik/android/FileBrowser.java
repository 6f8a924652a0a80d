/*
 * Lets the user pick a file under external storage. browseTo rebuilds two parallel lists for one
 * folder: the File objects, and the names that the list shows. A tap looks up the File at the
 * tapped position. A folder is opened in place. A file's absolute path goes into the shared
 * DataBean state, then MainActivity is started and this browser finishes.
 */
package com.prinovik.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovik.client.util.DataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and files of the external storage. A tap on a folder opens it, "../" goes
 * back up, and a tap on a file makes its path the destination of the send form.
 */
public class FileBrowser extends ListActivity {
	private static final String UP = "../";
	private File root;
	/**
	 * Parallel to the adapter's names: entry i here is row i on screen, so both must be filled in
	 * the same order and cleared together.
	 */
	private List<File> files = new ArrayList<File>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.filebrowser);
		root = Environment.getExternalStorageDirectory();
		browseTo(root);
	}

	private void browseTo(File folder) {
		((TextView) findViewById(R.id.path)).setText(folder.getAbsolutePath());
		files.clear();
		List<String> names = new ArrayList<String>();
		// The root folder gets no up row, so browsing cannot go above external storage.
		if (!folder.equals(root)) {
			files.add(folder.getParentFile());
			names.add(UP);
		}
		File[] children = folder.listFiles();
		// listFiles returns null when a folder cannot be listed; the list then shows only the up
		// row.
		if (children != null) {
			// Sorts by path name, so folders and files are mixed together rather than grouped.
			Arrays.sort(children);
			for (File child : children) {
				files.add(child);
				names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			browseTo(file);
		} else {
			// The browser finishes after starting MainActivity, so it leaves the back stack.
			DataBean.selectedFile = file.getAbsolutePath();
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
