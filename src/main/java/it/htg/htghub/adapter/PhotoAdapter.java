/*
 * Supplies photo rows to an Android adapter view, each showing a 70 by 70 thumbnail loaded from a
 * URI string and a name from the names list at the same position. getView inflates a new row or
 * reuses a recycled one, logs the position and URI, then calls updatePhotoView. updatePhotoView
 * works only through the holder and URI that getView has just stored in instance fields.
 */
package it.htg.htghub.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.htg.htghub.R;
import it.htg.htghub.utils.PictureUtils;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter 
{	
	private static final String TAG = "PhotoAdapter";
	private static Context context;
	private static final int PHOTO_WIDTH = 70;
	private static final int PHOTO_HEIGHT = 70;
	private final LayoutInflater inflater;
	private Resources res;
	private ArrayList<String> photoUriList;
	private final ArrayList<String> photoNamesList;
	/**
	 * Both are overwritten on every getView call and read by updatePhotoView, so getView must set
	 * them before calling it.
	 */
	ViewHolder holder;
	String mUri;
	
	public PhotoAdapter(Context context,ArrayList<String> photoUriList, ArrayList<String> photoNamesList) 
	{
		super();
		PhotoAdapter.context = context;
		this.photoUriList = photoUriList;
		this.photoNamesList = photoNamesList;
		res = context.getResources();
        // Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	
	@Override
	public int getCount() {
		if(photoUriList != null)
			return photoUriList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if(photoUriList != null)
			return photoUriList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_list_item, null);
            holder = new ViewHolder();
            holder.photoIcon = convertView.findViewById(R.id.photoIcon);
            holder.photoName = convertView.findViewById(R.id.photoName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		mUri = photoUriList.get(position);
		Utils.logError(context, " - " + TAG + ": metodo getView Foto adapter posizione = " + position + ", uri = " + mUri);
		updatePhotoView(position);
		return convertView;
	}
	
	private void updatePhotoView(int position) 
	{
		// A null URI clears the icon and name, and sets a spoken description so the empty row
		// still tells the user there is no image.
		if(mUri == null)
		{
			holder.photoIcon.setImageDrawable(null);
			holder.photoName.setText(null);
			holder.photoName.setContentDescription(res.getString(R.string.spe_photo_no_image_description));
		}
		else
		{
			Bitmap photoThumbnail = PictureUtils.getScaledBitmap(mUri, PHOTO_WIDTH, PHOTO_HEIGHT);
			holder.photoIcon.setImageBitmap(photoThumbnail);
			// The names list is read at the URI list's position, so it must be at least as long as
			// the URI list.
			holder.photoName.setText(photoNamesList.get(position));
		}
	}
	
	/**
	 * Caches a row's two child views so they are not looked up again when the row is reused.
	 */
	static class ViewHolder 
	{
		private ImageView photoIcon;
		private TextView photoName;
	}

}
