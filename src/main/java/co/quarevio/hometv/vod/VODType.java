/*
 * Kinds of item an iVODHolder reports; search results report GENRE.
 */
package co.quarevio.hometv.vod;

public enum VODType
{
	CATEGORY, VIDEO, CREDIT, GENRE
}
