/*
 * Converts decoded API responses, given as maps and lists, into Diary objects with their tags,
 * likes and comments, and reads the error object of a response. As a side effect, parseDiary
 * registers every tag id it sees with TagDao. The error helpers look only at the "error" entry of
 * a response.
 */
package in.my365.network;

import in.my365.d.Comment;
import in.my365.d.Diary;
import in.my365.d.LikeEntry;
import in.my365.d.Tag;
import in.my365.d.TagDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final public class ApiHelper {
	/**
	 * Returns null for a null map. Every key except language, footprint and the three lists must
	 * be present, because toString on a missing value throws NullPointerException. The counts,
	 * like and photo_id must already be Integer or Boolean, or the casts throw ClassCastException.
	 */
	public static Diary parseDiary(Map map) {
		if(map == null) {
			return null;
		}
		
		final Diary diary = new Diary();
		// The id is parsed as an Integer and widened to long, so "42" becomes 42L and a value
		// outside the int range throws NumberFormatException.
		diary.setDiaryId((long)Integer.valueOf(map.get("id").toString()).intValue());
		diary.setUserScreenName(map.get("screen_name").toString());
		diary.setUserId(Integer.valueOf(map.get("user_id").toString()));
		diary.setUserThumbnail(map.get("thumbnail").toString());
		diary.setPhoto(map.get("photo").toString());
		diary.setText(map.get("text").toString());
		
		diary.setDateFromString(map.get("date").toString());
		
		diary.setFootprintCount((Integer)map.get("footprint_count"));
		
		if(map.get("language") != null) {
			diary.setLanguage(map.get("language").toString());
		}
		
		diary.setLike((Boolean)map.get("like"));
		diary.setLikeCount((Integer)map.get("like_count"));
		diary.setCommentCount((Integer)map.get("comment_count"));
		
		diary.setPhotoId((Integer)map.get("photo_id"));
		
		diary.setCreated(map.get("created").toString());
		
		final ArrayList tagList = (ArrayList)map.get("tags");
		
		if(tagList != null) {
			final ArrayList tags = new ArrayList();
			
			for(HashMap row : (ArrayList<HashMap>)tagList) {
				Tag tag = new Tag();
				
				tag.setId(Integer.valueOf(row.get("id").toString()));
				// Called once per tag, so the diary keeps the id of the last tag in the list.
				diary.setTagId(Integer.valueOf(row.get("id").toString()));
				TagDao.getInstance().addTagId(tag.getId());
				
				tag.setType(row.get("type").toString());
				tag.setName(row.get("name").toString());
				tag.setThumbnail(row.get("thumbnail").toString());
				// Only "true", in any letter case, gives true; any other text, such as "1", gives
				// false.
				tag.setEnabled(row.get("enabled").toString().equalsIgnoreCase("true"));
				tag.setCreated(row.get("created").toString());
				tag.setDescription(row.get("description").toString());
				
				tags.add(tag);
			}
			
			diary.setTags(tags);
		}
		
		final ArrayList likesList = (ArrayList)map.get("likes");
		
		if(likesList != null) {
			final ArrayList likes = new ArrayList();
			
			for(HashMap row : (ArrayList<HashMap>)likesList) {
				LikeEntry like = new LikeEntry();
				
				like.setDiaryId((long)Integer.valueOf(row.get("id").toString()).intValue());
				like.setUserId(Integer.valueOf(row.get("user_id").toString()));
				like.setScreenName(row.get("screen_name").toString());
				like.setThumbnail(row.get("thumbnail").toString());
				like.setCreated(row.get("created").toString());
				
				likes.add(like);
			}
			
			diary.setLikes(likes);
		}
		
		final ArrayList commentList = (ArrayList)map.get("comment");
		
		if(commentList != null) {
			final ArrayList comments = new ArrayList();
			
			for(HashMap row : (ArrayList<HashMap>)commentList) {
				Comment comment = new Comment();
				
				comment.setId(Long.valueOf(row.get("id").toString()));
				comment.setUserId(Integer.valueOf(row.get("user_id").toString()));
				comment.setDiaryId((long)Integer.valueOf(row.get("diary_id").toString()).intValue());
				comment.setScreenName(row.get("screen_name").toString());
				comment.setThumbnail(row.get("thumbnail").toString());
				comment.setText(row.get("text").toString());
				comment.setCreated(row.get("created").toString());
				
				comments.add(comment);
			}
			
			diary.setComments(comments);
		}
		
		if(map.get("footprint") != null) {
			diary.setFootprint((Boolean)map.get("footprint"));
		}
		
		return diary;
	}
	
	private static HashMap getError(HashMap response) {
		return (HashMap)response.get("error");
	}
	
	/**
	 * Returns null when the response is null, has no error object, or the error has no message.
	 */
	public static String getErrorMessage(HashMap response) {
		if(response != null) {
			HashMap error = ApiHelper.getError(response);
			
			if(error != null) {
				return (String)error.get("message");
			}
		}
		
		return null;
	}
	
	/**
	 * The code may arrive as a String or an Integer: "200" and 200 both mean success, and any
	 * other value, such as 404, means an error.
	 */
	public static boolean isError(HashMap response) {
		int code;
		final HashMap errorInfo = getError(response);
		
		// a response without an error object counts as a failure as well
		if(errorInfo == null) {
			code = 0;
		} else {
			final Object errorCode = errorInfo.get("code");
			
			if(errorCode.getClass() == String.class) {
				code = Integer.valueOf((String)errorCode);
			} else {
				code = (Integer)errorCode;
			}
		}
		
		return code != 200;
	}
}
