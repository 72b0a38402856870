/*
 * Groups photos under day-header keys and flattens them into one grid list. Each mutator updates
 * the map and then invalidateMap rebuilds photoList: headers come newest first, each followed by
 * its photos and EMPTY cells up to a multiple of four. Keys match by day through Photo.equals.
 */
package jp.lorvavo.nagisa.himitools.model.photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoListWrapper {

	private Map<Photo, List<Photo>> photoMap = new HashMap<Photo, List<Photo>>();
	private List<Photo> keyList = new ArrayList<Photo>();
	private List<Photo> photoList = new ArrayList<Photo>();

	public PhotoListWrapper() {

	}

	public List<Photo> getList(final Photo photo) {
		return photoMap.containsKey(photo) ? photoMap.get(photo) : null;
	}
	public void put(final Photo photo, final List<Photo> photos) {
		// A header for an already-present day matches here, so keyList is not extended and HashMap
		// keeps the first key object. Only the list is replaced.
		if (!photoMap.containsKey(photo)) {
			keyList.add(photo);
		}
		photoMap.put(photo, photos);
		invalidateMap();
	}

	public void add(final Photo photo, final Photo addedPhoto) {
		final List<Photo> photos = photoMap.get(photo);
		if (photos != null) {
			// New photos go to the front of their group, and a key with no group is ignored.
			photos.add(0, addedPhoto);
			invalidateMap();
		}
	}

	public void remove(final String filename) {
        for (final Iterator<Photo> keyIt = photoMap.keySet().iterator(); keyIt.hasNext(); ) {
			final Photo key = keyIt.next();
			final List<Photo> photos = photoMap.get(key);

            for (final Iterator<Photo> it = photos.iterator(); it.hasNext(); ) {
                final Photo photo = it.next();
                if (photo.getFileName().equals(filename)) {
                    it.remove();
					if (photos.size() == 0) {
						keyIt.remove();
						keyList.remove(key);
					}
                    break;
                }
            }
		}

		invalidateMap();
	}

	private void invalidateMap() {
		photoList.clear();

		Collections.sort(keyList, Collections.reverseOrder(new Photo.PhotoComparator()));

		for (final Photo key : keyList) {
			final int photoNum = photoMap.get(key).size();

			key.setPhotoNum(photoNum);
			photoList.add(key);
			photoList.addAll(photoMap.get(key));

			// pad each group to a multiple of 4 cells
			final int shortfallNum = (4 - photoNum % 4) % 4;
			for (int i = 0; i < shortfallNum; i++) {
				photoList.add(Photo.EMPTY);
			}
		}
	}

	public List<Photo> getPhotoList() {
		return photoList;
	}
}
