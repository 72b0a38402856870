/*
 * Lists the available shutter sounds. Each row has a radio button, a name and an optional icon
 * button that previews the sound. The records are built once, in the constructor, from four
 * parallel resource arrays. A tap on the radio button or the name saves that row's position to
 * shared preferences, marks only that record as selected and redraws the list. The preview plays
 * through the CameraActivity that must be the adapter's context.
 */
package jp.lorvavo.nagisa.himitools.ui.camera.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.camera.SoundData;
import jp.lorvavo.nagisa.himitools.ui.camera.CameraActivity;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

/**
 * SelectSoundListAdapter.<br>
 */
public class SelectSoundListAdapter extends ArrayAdapter<SoundData> {
	MediaPlayer mp;
	private class ViewHolder {
		RadioButton rb;
		TextView tv;
		ImageButton ib;
	}
	
	Context context;
	LayoutInflater inflater;
	List<SoundData> soundList;
	int selectedPos;
	
	/**
	 * The resource argument goes only to the base class; rows are inflated from a fixed layout in
	 * getView.
	 */
	public SelectSoundListAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		
		// resourceからデータの内容を所得
		Resources r = context.getResources();
		String[] soundNames = r.getStringArray(R.array.array_sound_name);
		TypedArray drawableIds = r.obtainTypedArray(R.array.array_sound_category_icon_drawable);
		TypedArray soundRawIds = r.obtainTypedArray(R.array.array_sound_res_id);
		int[] delayTimes = r.getIntArray(R.array.array_sound_delay_time);
		
		// サウンドデータの作成
		soundList = new ArrayList<SoundData>();
		// The loop is bounded by the name array, so the other three arrays need at least as many
		// entries. An entry without a resource id reads as 0, which getView treats as no icon.
		for (int i = 0; i < soundNames.length; i++) {
			int soundId = soundRawIds.getResourceId(i, 0);
			int drawableId = drawableIds.getResourceId(i, 0);
			soundList.add(new SoundData(soundNames[i], drawableId, soundId, delayTimes[i]));
		}
		// Both TypedArrays are read completely before they are recycled, because a recycled
		// TypedArray must not be read again.
		drawableIds.recycle();
		soundRawIds.recycle();

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * getCount and getItem read soundList, because the records are never handed to the base
	 * class's own storage.
	 */
	@Override
	public int getCount() {
		return soundList.size();
	}

	@Override
	public SoundData getItem(int position) {
		return soundList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, which saves the findViewById
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.camera_select_sound_list_item, null);
			
			// ViewHolderパターンでviewをキャッシュ
			holder = new ViewHolder();
			holder.rb = (RadioButton)convertView.findViewById(R.id.rd_camera_selected_sound);
			holder.tv = (TextView)convertView.findViewById(R.id.tv_camera_sound_name);
			holder.ib = (ImageButton)convertView.findViewById(R.id.bt_camera_sound_chara);
			convertView.setTag(holder);
		}
		else 
			holder = (ViewHolder) convertView.getTag();
		
		// データを描画
		holder.rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedSound(position);
			}
		});
		// Listeners and the check state are set on every bind, not only on inflate, because a
		// recycled row now shows a different position. Only the record that setSelectedSound last
		// marked is checked.
		holder.rb.setChecked(soundList.get(position).isSelected());
		holder.tv.setText(soundList.get(position).getName());
		holder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedSound(position);
			}
		});
		// アイコン表示
		int id = soundList.get(position).getDrawableId();
		// An icon id of 0 means the row has no icon. The image and its tap are cleared so a
		// recycled row does not keep the previous icon or play its sound.
		if (id != 0) {
			holder.ib.setImageDrawable(context.getResources().getDrawable(id));
			// The cast to CameraActivity in this handler fails if the adapter was built with
			// another context.
			holder.ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// サウンド再生 with 遅延再生
					((CameraActivity)context).playSound(
							soundList.get(position).getSoundId(), true);
				}
			});
		}
		else {
			holder.ib.setImageDrawable(null);
			holder.ib.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * commit writes the preference synchronously. For example, choosing position 2 in a list of
	 * four saves 2, sets record 2 and clears the other three before the redraw.
	 */
	public void setSelectedSound(int position) {
		// SharedPreferenceにシャッター音を保存
		SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
				Activity.MODE_PRIVATE);
		pref.edit().putInt(PreferenceKey.CAMERA_SHUTTER_SOUND, position).commit();
		
		for (int i = 0; i < soundList.size(); i++)
			if (i == position)
				soundList.get(i).setSelected(true);
			else
				soundList.get(i).setSelected(false);

		// 更新を反映し、描画
		notifyDataSetChanged();
	}
}
