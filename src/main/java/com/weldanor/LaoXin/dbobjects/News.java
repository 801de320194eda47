/*
 * Plain data holder for one news item: timestamps, category id, image URLs, title, text, source
 * and reporter, flags kept as ints, counters, and lists of its content parts and comments. Nothing
 * here fills the easy-prefixed String fields that sit beside the int counters and publish date.
 */
package com.weldanor.LaoXin.dbobjects;

import java.util.ArrayList;
import java.util.Date;

public class News {
	public int newsID;
	public Date addDateTime;
	public Date lastModifyDateTime;
	public int category;
	public String mainImageURL;
	public String mainImageURLThumbnail;
	public String mainImageURLLink;
	public Date publish;
	public String newsTitle;
	public String newsDescription;
	public String newsSource;
	public String reportBy;
	public String reportorImageURL;
	public int newsStatus;
	public int isBreakingNews;
	public int isChatEnable;
	public int isVoteEnable;
	public String mainContent;
	public int commentCount;
	public int newsViewCount;
	public int voteUpCount;
	public int voteDownCount;
	public int shareCount;
	public ArrayList<Content> listContents;
	public ArrayList<Comment> listComments;
	public String publishEasyDate;
	public int isVoted;
	public String easyCommentCount;
	public String easyNewsViewCount;
	public String easyVoteDownCount;
	public String easyNewsVoteUpCount;
}
