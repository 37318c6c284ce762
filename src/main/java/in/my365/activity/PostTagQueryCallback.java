/*
 * Adds each queried tag to the post screen's tag adapter. It skips null tags and tags whose id
 * filterTagIds already holds as a value.
 */
package in.my365.activity;

import in.my365.d.ResultCallback;
import in.my365.d.Tag;

import java.util.Iterator;
import java.util.List;

final class PostTagQueryCallback extends ResultCallback {
	final PostActivity activity;
	
	PostTagQueryCallback(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object result) {
		List tags = (List) result;
		Iterator iterator = tags.iterator();
		while(iterator.hasNext()){
			Tag tag = (Tag) iterator.next();
        	// The empty branch is the skip case.
        	if(tag == null || activity.filterTagIds.containsValue(tag.getId())){
            }else{
            	activity.tagAdapter.add(tag);
            }
		}
	}
}
