/*
 * Caches server-side lists in a local SQLite database and reads them back as data objects:
 * home-page activity entries, parent and child template categories, templates, and user works. A
 * caller constructs the adapter with a Context, calls open() to get the writable database held in
 * mDb, uses the insert, update, delete and fetch methods, and calls close() when done. Every data
 * method dereferences mDb, so calling any of them before open() throws NullPointerException.
 * Writes build ContentValues keyed by the column-name constants. Reads go through a per-table
 * fetch method that maps the current cursor row back to an object, and the fetchAll methods loop
 * over that method. Most insert methods first delete the row with the same key, so saving a list
 * again replaces those rows, and the template and works inserts also fill their share columns with
 * pseudo-random values.
 */
package com.bravelix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bravelix.data.HomePageActivityData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.TemplateParentCategoryData;
import com.bravelix.data.TemplateSonCategoryData;
import com.bravelix.data.WorksInfoData;

import java.util.ArrayList;
import java.util.Random;

/**
 * description:数据库适配器，完成数据库数据的增删改查操作
 */
public class DatabaseAdapter {
	/**
	 * Created anew by each open() and closed by close(); until open() runs it is null, so close()
	 * called first throws NullPointerException.
	 */
	private DataBaseUtil dbUtil;
	/**
	 * Database handle shared by every insert, update, delete and query method; it is assigned only
	 * in open() and is not cleared by close().
	 */
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Column names of the activity table. The fetch methods look columns up by these exact
	 * strings, and getColumnIndex returns -1 for a name the table lacks, which makes the following
	 * getString call fail.
	 */
	private static final String activity_article_id="article_id";
	private static final String activity_article_title="article_title";
	private static final String activity_article_description="article_description";
	private static final String activity_type="type";
	private static final String activity_state="state";
	private static final String activity_article_img="article_img";
	private static final String activity_create_time="create_time";
	private static final String activity_modify_time="modify_time";
	private static final String activity_template_type_id="template_type_id";
	private static final String activity_app_dis_type="app_dis_type";
	private static final String activity_url="url";
	private static final String activity_producer="producer";
	private static final String activity_movie="movie";
	private static final String activity_app_id="app_id";

	/**
	 * Parent category columns; they use the same strings as the child category columns below, but
	 * are applied to a different table.
	 */
	private static final String category_template_type_id="template_type_id";//该类别的ID
	private static final String category_type_name="type_name";
	private static final String category_icon="icon";
	private static final String category_available="available";
	private static final String category_type_description="type_description";
	private static final String category_type_title="type_title";

	private static final String son_category_template_type_id="template_type_id";//该类别的ID
	private static final String son_category_available="available";
	private static final String son_category_type_name="type_name";
	private static final String son_category_type_title="type_title";
	private static final String son_category_icon="icon";
	private static final String son_category_type_description="type_description";
	private static final String son_category_parent_id="parent_id";

	/**
	 * Template table columns. template_template_id names the template_id column, while template_id
	 * names a separate id column; both are written on insert and read on fetch.
	 */
	private static final String template_template_id="template_id";
	private static final String template_template_name="template_name";
	private static final String template_collect_count="collect_count";
	private static final String template_template_description="template_description";
	private static final String template_demo_img="demo_img";
	private static final String template_demo_video="demo_video";
	private static final String template_create_time="create_time";
	private static final String template_template_level="template_level";
	private static final String template_upload_img_num="upload_img_num";
	private static final String template_time="time";
	private static final String template_maked_count="maked_count";
	private static final String template_template_title="template_title";
	private static final String template_modify_time="modify_time";
	private static final String template_demo_img_160_120="demo_img_160_120";
	private static final String template_type="type";
	private static final String template_name_length="name_length";
	private static final String template_title_length="title_length";
	private static final String template_click="click";
	private static final String template_template_type_id="template_type_id";
	private static final String template_id="id";
	private static final String template_description="description";
	private static final String template_movie_from="movie_from";
	private static final String template_movie_name="movie_name";

	/**
	 * Stored on template and works rows with the page number passed to their insert methods, so
	 * the fetch methods can return a single page.
	 */
	private static final String page_index="page_index";
	/**
	 * Seven template share columns, each given a random count on every insert rather than a value
	 * from the data object.
	 */
	private static final String template_share_weichat = "share_weichat";
	private static final String template_share_douban = "share_douban";
	private static final String template_share_qq_zone = "share_qq_zone";
	private static final String template_share_sina = "share_sina";
	private static final String template_share_renren = "share_renren";
	private static final String template_share_tencent_weibo = "share_tencent_weibo";
	private static final String template_share_sms = "share_sms";

	private static final String works_work_order_id="work_order_id";
	private static final String works_video_name="video_name";
	private static final String works_state="state";
	private static final String works_work_order_video="work_order_video";
	private static final String works_work_order_img="work_order_img";
	private static final String works_finished_time="finished_time";
	private static final String works_work_order_name="work_order_name";
	private static final String works_work_order_title="work_order_title";
	private static final String works_create_time="create_time";
	private static final String works_username="username";
	private static final String works_template_id="template_id";
	private static final String works_template_name="template_name";
	private static final String works_template_description="template_description";
	private static final String works_temp_create_time="temp_create_time";
	private static final String works_demo_img_160_120="demo_img_160_120";
	private static final String works_upload_img_num="upload_img_num";
	private static final String works_demo_video="demo_video";
	private static final String works_time="time";
	private static final String works_template_title="template_title";
	private static final String works_modify_time="modify_time";
	private static final String works_template_level="template_level";
	private static final String works_demo_img="demo_img";
	private static final String works_collect_count="collect_count";
	private static final String works_maked_count="maked_count";
	private static final String works_type="type";

	/**
	 * The producer and movie fields of a work are stored under movie_from and movie_name, the same
	 * column names the template table uses.
	 */
	private static final String works_producer="movie_from";
	private static final String works_movie="movie_name";
	/**
	 * Seven works share columns holding 0 or 1: random flags on insert, copied from the object on
	 * update.
	 */
	private static final String works_share_weichat = "share_weichat";
	private static final String works_share_douban = "share_douban";
	private static final String works_share_qq_zone = "share_qq_zone";
	private static final String works_share_sina = "share_sina";
	private static final String works_share_renren = "share_renren";
	private static final String works_share_tencent_weibo = "share_tencent_weibo";
	private static final String works_share_sms = "share_sms";

	/**
	 * Works column separating recommended rows (non-zero) from ordinary rows (0); together with
	 * work_order_id it forms the key that works inserts replace on.
	 */
	private static final String is_recommend="is_recommend";

	/**
	 * Table names used in every statement; a change here has to match the tables that actually
	 * exist in the database file.
	 */
	private static final String activity_table_name="activiy_table";
	private static final String category_table_name="template_category";
	private static final String son_category_table_name="template_son_category";
	private static final String template_table_name="template";
	private static final String works_table_name="works";
	
	/**
	 * Only stores the Context; no database is touched until open() is called.
	 */
	public DatabaseAdapter(Context ctx)
	{
		mCtx = ctx;
	}
	/**
	 * 打开数据库
	 * @throws SQLException
	 */
	public void open() throws SQLException 
	{
		// A new helper is built on each call, and getWritableDatabase can throw SQLException when
		// the database cannot be opened, leaving mDb unset.
		dbUtil = new DataBaseUtil(mCtx);
		mDb = dbUtil.getWritableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	public void close() 
	{
		dbUtil.close();
	}

	/**
	 * 完成HomePageActivityData数据的插入和删除
	 * @param had
	 */
	public void insertActivityData(ArrayList<HomePageActivityData> had)
	{
		// The table is cleared first, so afterwards it holds the given list plus any rows kept by
		// deleteActivityData's filter; an empty list simply clears it.
		this.deleteActivityData();

		// Each row is inserted on its own with no surrounding transaction; insert reports a
		// failure by returning -1, which is ignored here, so a failed row is skipped silently.
		for(int i=0;i<had.size();i++) {
			ContentValues cv = new ContentValues();
			cv.put(activity_article_id, had.get(i).article_id);
			cv.put(activity_article_title, had.get(i).article_title);
			cv.put(activity_article_description, had.get(i).article_description);
			cv.put(activity_type, had.get(i).type);
			cv.put(activity_state, had.get(i).state);
			cv.put(activity_article_img, had.get(i).article_img);
			cv.put(activity_create_time, had.get(i).create_time);
			cv.put(activity_modify_time, had.get(i).modify_time);
			cv.put(activity_template_type_id, had.get(i).template_type_id);
			cv.put(activity_app_dis_type, had.get(i).app_dis_type);
			cv.put(activity_url, had.get(i).url);
			cv.put(activity_producer, had.get(i).producer);
			cv.put(activity_movie, had.get(i).movie);
			cv.put(activity_app_id, had.get(i).app_id);
			mDb.insert(activity_table_name, null, cv);
		}
	}

	public boolean deleteActivityData()
	{
		// Deletes every row whose article_img differs from the literal "123". Rows with exactly
		// that value survive, and so do rows where article_img is NULL, because a comparison with
		// NULL is never true in SQL. Returns true when at least one row was removed.
		return mDb.delete(activity_table_name, activity_article_img + "<>?", new String[]{"123"})>0;
	}

	/**
	 * Reads the row the cursor currently points at; the caller must position the cursor, and this
	 * method neither moves nor closes it.
	 */
	public HomePageActivityData fetchHomePageActivityData(Cursor c)
	{
		HomePageActivityData had=new HomePageActivityData();
		had.article_id=c.getString(c.getColumnIndex(activity_article_id));
		had.article_title=c.getString(c.getColumnIndex(activity_article_title));
		had.article_description=c.getString(c.getColumnIndex(activity_article_description));
		had.type=c.getString(c.getColumnIndex(activity_type));
		had.state=c.getString(c.getColumnIndex(activity_state));
		had.article_img=c.getString(c.getColumnIndex(activity_article_img));
		had.create_time=c.getString(c.getColumnIndex(activity_create_time));
		had.modify_time=c.getString(c.getColumnIndex(activity_modify_time));
		had.template_type_id=c.getString(c.getColumnIndex(activity_template_type_id));
		had.app_dis_type=c.getString(c.getColumnIndex(activity_app_dis_type));
		had.url=c.getString(c.getColumnIndex(activity_url));
		had.producer=c.getString(c.getColumnIndex(activity_producer));
		had.movie=c.getString(c.getColumnIndex(activity_movie));
		had.app_id=c.getString(c.getColumnIndex(activity_app_id));

		return had;
	}

	public ArrayList<HomePageActivityData> fetchAllHomePageActivityData()
	{
		ArrayList<HomePageActivityData> hpad = new ArrayList<HomePageActivityData>();

		// Unfiltered query, so the list comes back in whatever order SQLite returns the rows.
		Cursor rc = mDb.rawQuery("SELECT * FROM "+activity_table_name, null);

		// The cursor starts before the first row, so the first moveToNext lands on row one; an
		// empty table yields an empty list.
		while (rc.moveToNext()) {
			HomePageActivityData data = fetchHomePageActivityData(rc);
			hpad.add(data);
		}
		rc.close();
		return hpad;
	}

	public void insertTemplateCategoryData(ArrayList<TemplateParentCategoryData> tcd_list)
	{
		for(int i=0;i<tcd_list.size();i++)
		{
			// Deleting by the same template_type_id before inserting makes each item replace its
			// old row. If the list holds the same id twice, the later item wins. Categories that
			// are absent from the list stay in the table.
			this.deleteTemplateCategoryData(tcd_list.get(i).template_type_id);

			ContentValues cv = new ContentValues();
			cv.put(category_template_type_id, tcd_list.get(i).template_type_id);
			cv.put(category_type_name, tcd_list.get(i).type_name);
			cv.put(category_icon, tcd_list.get(i).icon);
			cv.put(category_available, tcd_list.get(i).available);
			cv.put(category_type_description, tcd_list.get(i).type_description);
			cv.put(category_type_title, tcd_list.get(i).type_title);

			mDb.insert(category_table_name, null, cv);
		}
	}

	public void updateTemplateCategoryData(TemplateParentCategoryData tcd)
	{	
		ContentValues cv = new ContentValues();
		cv.put(category_template_type_id, tcd.template_type_id);
		cv.put(category_type_name, tcd.type_name);
		cv.put(category_icon, tcd.icon);
		cv.put(category_available, tcd.available);
		cv.put(category_type_description, tcd.type_description);
		cv.put(category_type_title, tcd.type_title);
		
		// Changes only rows that already have this template_type_id; when none match, nothing is
		// written and no row is added.
		mDb.update(category_table_name, cv, category_template_type_id + "=?", new String[]{tcd.template_type_id});
	}

	public boolean deleteTemplateCategoryData(String id)
	{
		return mDb.delete(category_table_name, category_template_type_id + "=?", new String[]{id})>0;
	}

	/**
	 * Maps the current row of a category-table cursor to an object; the cursor is not moved or
	 * closed here.
	 */
	public TemplateParentCategoryData fetchTemplateCategoryData(Cursor c)
	{
		TemplateParentCategoryData tcd=new TemplateParentCategoryData();
		tcd.template_type_id=c.getString(c.getColumnIndex(category_template_type_id));
		tcd.type_name=c.getString(c.getColumnIndex(category_type_name));
		tcd.icon=c.getString(c.getColumnIndex(category_icon));
		tcd.available=c.getString(c.getColumnIndex(category_available));
		tcd.type_description=c.getString(c.getColumnIndex(category_type_description));
		tcd.type_title=c.getString(c.getColumnIndex(category_type_title));

		return tcd;
	}

	public ArrayList<TemplateParentCategoryData> fetchAllTemplateCategoryData()
	{
		ArrayList<TemplateParentCategoryData> tpcd = new ArrayList<TemplateParentCategoryData>();
		// Returns every parent category row, with no filter on the available column.
		Cursor rc = mDb.rawQuery("SELECT * FROM "+category_table_name, null);
		while (rc.moveToNext()) {
			TemplateParentCategoryData data = fetchTemplateCategoryData(rc);
			tpcd.add(data);
		}
		rc.close();

		return tpcd;
	}

	public boolean deleteAllTemplateParentCategoryData()
	{
		// Removes every category whose template_type_id is not 0; rows with id 0 and rows with a
		// NULL id are kept.
		return mDb.delete(category_table_name, category_template_type_id + "<>?", new String[]{String.valueOf(0)}) > 0;
	}

	public void insertTemplateSonCategoryData(ArrayList<TemplateSonCategoryData> tscd)
	{	
		for(int i=0;i<tscd.size();i++)
		{
			// Same replace-by-id pattern as the parent categories: delete the old row for this
			// template_type_id, then insert the new one, with parent_id stored alongside.
			this.deleteTemplateSonCategoryData(tscd.get(i).template_type_id);

			ContentValues cv = new ContentValues();
			cv.put(son_category_template_type_id, tscd.get(i).template_type_id);
			cv.put(son_category_available, tscd.get(i).available);
			cv.put(son_category_type_name, tscd.get(i).type_name);
			cv.put(son_category_type_title, tscd.get(i).type_title);
			cv.put(son_category_icon, tscd.get(i).icon);
			cv.put(son_category_type_description, tscd.get(i).type_description);
			cv.put(son_category_parent_id, tscd.get(i).parent_id);

			mDb.insert(son_category_table_name, null, cv);
		}
	}

	public void updateTemplateSonCategoryData(TemplateSonCategoryData tscd)
	{	
		ContentValues cv = new ContentValues();
		cv.put(son_category_template_type_id, tscd.template_type_id);
		cv.put(son_category_available, tscd.available);
		cv.put(son_category_type_name, tscd.type_name);
		cv.put(son_category_type_title, tscd.type_title);
		cv.put(son_category_icon, tscd.icon);
		cv.put(son_category_type_description, tscd.type_description);
		cv.put(son_category_parent_id, tscd.parent_id);
		
		// Matched by template_type_id only, so parent_id can be changed here without the row
		// moving to a different key.
		mDb.update(son_category_table_name, cv, son_category_template_type_id + "=?", new String[]{tscd.template_type_id});
	}

	public boolean deleteTemplateSonCategoryData(String id)
	{
		return mDb.delete(son_category_table_name, son_category_template_type_id + "=?", new String[]{id})>0;
	}

	/**
	 * Maps the current child-category row, including its parent_id; the cursor is left where it
	 * is.
	 */
	public TemplateSonCategoryData fetchTemplateSonCategoryData(Cursor c)
	{
		TemplateSonCategoryData tscd=new TemplateSonCategoryData();
		tscd.template_type_id=c.getString(c.getColumnIndex(son_category_template_type_id));
		tscd.available=c.getString(c.getColumnIndex(son_category_available));
		tscd.type_name=c.getString(c.getColumnIndex(son_category_type_name));
		tscd.type_title=c.getString(c.getColumnIndex(son_category_type_title));
		tscd.icon=c.getString(c.getColumnIndex(son_category_icon));
		tscd.type_description=c.getString(c.getColumnIndex(son_category_type_description));
		tscd.parent_id=c.getString(c.getColumnIndex(son_category_parent_id));

		return tscd;
	}

	public ArrayList<TemplateSonCategoryData> fetchAllTemplateSonCategoryData()
	{
		ArrayList<TemplateSonCategoryData> tscd = new ArrayList<TemplateSonCategoryData>();
		// Returns all child categories of every parent; callers filter by parent_id themselves if
		// needed.
		Cursor rc = mDb.rawQuery("SELECT * FROM "+son_category_table_name, null);

		while (rc.moveToNext()) {
			TemplateSonCategoryData data = fetchTemplateSonCategoryData(rc);
			tscd.add(data);
		}
		rc.close();

		return tscd;
	}

	public boolean deleteAllTemplateSonCategoryData()
	{
		// Clears every child category except rows whose template_type_id is 0 or NULL.
		return mDb.delete(son_category_table_name, son_category_template_type_id + "<>?", new String[]{String.valueOf(0)}) > 0;
	}

	public void insertTemplateInfoData(ArrayList<TemplateInfoData> tid,int pageindex)
	{
		// One generator per call supplies the seven share counts for every template inserted in
		// this call.
		Random ran = new Random();

		for(int i=0;i<tid.size();i++)
		{
			// The key is the pair (template_id, template_type_id), so the same template can be
			// cached once under each type id, while a second insert under the same type replaces
			// the first row and takes the new page index.
			this.deleteTemplateInfoData(tid.get(i));

			ContentValues cv = new ContentValues();
			// Records which page this batch came from; fetchAllTemplateData filters on this value
			// together with the type id.
			cv.put(page_index, pageindex);
			cv.put(template_template_id, tid.get(i).template_id);
			cv.put(template_template_name, tid.get(i).template_name);
			cv.put(template_collect_count, tid.get(i).collect_count);
			cv.put(template_template_description, tid.get(i).template_description);
			cv.put(template_demo_img, tid.get(i).demo_img);
			cv.put(template_demo_video, tid.get(i).demo_video);
			cv.put(template_create_time, tid.get(i).create_time);
			cv.put(template_template_level, tid.get(i).template_level);
			cv.put(template_upload_img_num, tid.get(i).upload_img_num);
			cv.put(template_time, tid.get(i).time);
			cv.put(template_maked_count, tid.get(i).maked_count);
			cv.put(template_template_title, tid.get(i).template_title);
			cv.put(template_modify_time, tid.get(i).modify_time);
			cv.put(template_demo_img_160_120, tid.get(i).demo_img_160_120);
			cv.put(template_type, tid.get(i).type);
			cv.put(template_name_length, tid.get(i).name_length);
			cv.put(template_title_length, tid.get(i).title_length);
			cv.put(template_click, tid.get(i).click);
			cv.put(template_template_type_id, tid.get(i).template_type_id);
			cv.put(template_id, tid.get(i).id);
			cv.put(template_description, tid.get(i).description);
			cv.put(template_movie_from, tid.get(i).producer);
			cv.put(template_movie_name, tid.get(i).movie);

			// Each count comes from abs(nextInt()) % 500, so it is below 500, and it is drawn
			// again every time the template is reinserted, so cached share counts change between
			// saves.
			cv.put(template_share_weichat, Math.abs(ran.nextInt())%500);
			cv.put(template_share_douban, Math.abs(ran.nextInt())%500);
			cv.put(template_share_qq_zone, Math.abs(ran.nextInt())%500);
			cv.put(template_share_sina, Math.abs(ran.nextInt())%500);
			cv.put(template_share_renren, Math.abs(ran.nextInt())%500);
			cv.put(template_share_tencent_weibo, Math.abs(ran.nextInt())%500);
			cv.put(template_share_sms, Math.abs(ran.nextInt())%500);

			mDb.insert(template_table_name, null, cv);
		}
	}

	public boolean deleteTemplateInfoData(TemplateInfoData tid)
	{
		// Both template_id and template_type_id have to match for a row to be removed.
		return mDb.delete(template_table_name, template_template_id + "=?" +" and "+ template_template_type_id + "=?" , new String[]{tid.template_id,tid.template_type_id})>0;
	}

	public boolean deleteAllTemplateInfoData()
	{
		// Clears the template table except rows whose template_id is 0 or NULL.
		return mDb.delete(template_table_name, template_template_id + "<>?", new String[]{String.valueOf(0)})>0;
	}

	public boolean deleteAllRecommendTemplate(int template_type_id) {
		// Deletes every cached template of this type id across all pages; the int is bound as its
		// string form, for example 7 becomes "7".
		return mDb.delete(template_table_name, template_template_type_id + "=?", new String[]{String.valueOf(template_type_id)})>0;
	}

	/**
	 * Maps the current template row, reading page_index and the seven share counts as ints and
	 * every other column as a string; the cursor is left in place.
	 */
	public TemplateInfoData fetchTemplateInfoData(Cursor c)
	{
		TemplateInfoData tid = new TemplateInfoData();

		tid.template_id=c.getString(c.getColumnIndex(template_template_id));
		tid.template_name=c.getString(c.getColumnIndex(template_template_name));
		tid.collect_count=c.getString(c.getColumnIndex(template_collect_count));
		tid.template_description=c.getString(c.getColumnIndex(template_template_description));
		tid.demo_img=c.getString(c.getColumnIndex(template_demo_img));
		tid.demo_video=c.getString(c.getColumnIndex(template_demo_video));
		tid.create_time=c.getString(c.getColumnIndex(template_create_time));
		tid.template_level=c.getString(c.getColumnIndex(template_template_level));
		tid.upload_img_num=c.getString(c.getColumnIndex(template_upload_img_num));
		tid.time=c.getString(c.getColumnIndex(template_time));
		tid.maked_count=c.getString(c.getColumnIndex(template_maked_count));
		tid.template_title=c.getString(c.getColumnIndex(template_template_title));
		tid.modify_time=c.getString(c.getColumnIndex(template_modify_time));
		tid.demo_img_160_120=c.getString(c.getColumnIndex(template_demo_img_160_120));
		tid.type=c.getString(c.getColumnIndex(template_type));
		tid.name_length=c.getString(c.getColumnIndex(template_name_length));
		tid.title_length=c.getString(c.getColumnIndex(template_title_length));
		tid.click=c.getString(c.getColumnIndex(template_click));
		tid.template_type_id=c.getString(c.getColumnIndex(template_template_type_id));
		tid.id=c.getString(c.getColumnIndex(template_id));
		tid.description=c.getString(c.getColumnIndex(template_description));
		tid.page_index=c.getInt(c.getColumnIndex(page_index));
		tid.producer=c.getString(c.getColumnIndex(template_movie_from));
		tid.movie=c.getString(c.getColumnIndex(template_movie_name));

		tid.share_weichat=c.getInt(c.getColumnIndex(template_share_weichat));
		tid.share_douban=c.getInt(c.getColumnIndex(template_share_douban));
		tid.share_qq_zone=c.getInt(c.getColumnIndex(template_share_qq_zone));
		tid.share_sina=c.getInt(c.getColumnIndex(template_share_sina));
		tid.share_renren=c.getInt(c.getColumnIndex(template_share_renren));
		tid.share_tencent_weibo=c.getInt(c.getColumnIndex(template_share_tencent_weibo));
		tid.share_sms=c.getInt(c.getColumnIndex(template_share_sms));

		return tid;
	}

	//find by typeid and page index
	public ArrayList<TemplateInfoData> fetchAllTemplateData(String template_type_id,int pageindex) {
		ArrayList<TemplateInfoData> tid = new ArrayList<TemplateInfoData>();
		// Both filters must match: for type "5" and page 2, only rows with template_type_id "5"
		// and page_index "2" come back, in the order SQLite returns them.
		Cursor rc = mDb.rawQuery("SELECT * FROM "+template_table_name
						+" where "+template_template_type_id +"=?"+" and "+ page_index+"=?",
				new String[]{template_type_id,String.valueOf(pageindex)});

		while (rc.moveToNext()) {
			TemplateInfoData data = fetchTemplateInfoData(rc);
			tid.add(data);
		}
		rc.close();

		return tid;
	}

	public ArrayList<TemplateInfoData> fetchAllTemplateDataByMovieNameOrTemplateID(String str_movie,
																				   String str_template_id,
																				   String str_producer ) {
		ArrayList<TemplateInfoData> tid = new ArrayList<TemplateInfoData>();
		Cursor rc = null;

		// The branch depends on which arguments are null. A non-null producer takes precedence and
		// the other two arguments are ignored. Otherwise exactly one of movie or template id must
		// be non-null. When both are null or both are set, no query runs and the result is empty.
		if(str_producer == null) {
			if(str_movie != null && str_template_id == null) {
				// Movie-only case: returns every template whose movie_name equals the given
				// string, on any page.
				rc = mDb.rawQuery("SELECT * FROM "+template_table_name
								+" where "+template_movie_name +"=? ",
						new String[]{str_movie});
			} else if(str_movie == null && str_template_id != null) {
				// Template-id-only case: the string is compared with template_type_id, not
				// template_id, and only page 1 is returned; for "12" this gives template_type_id
				// "12" with page_index "1".
				rc = mDb.rawQuery("SELECT * FROM "+template_table_name
								+" where "+template_template_type_id +"=?"+" and "+ page_index+"=?",
						new String[]{str_template_id,String.valueOf(1)});
			}
		} else {
				// Producer case: returns every template whose movie_from column equals the
				// producer, on any page.
				rc = mDb.rawQuery("SELECT * FROM "+template_table_name
								+" where "+template_movie_from +"=? ",
						new String[]{str_producer});
		}
		// No branch ran, so an empty list is returned rather than null.
		if(rc == null) {
			return tid;
		}

		while (rc.moveToNext()) {
			TemplateInfoData data = fetchTemplateInfoData(rc);
			tid.add(data);
		}
		rc.close();

		return tid;
	}

	/**
	 * Saves one page of works under the given page index and recommend flag, replacing any row
	 * with the same work_order_id and flag.
	 */
	public void insertWorksInfoData(ArrayList<WorksInfoData> wid,int pageindex,int isrecommend)
	{
		Random ran = new Random();
		for(int i=0;i<wid.size();i++)
		{
			// Counts the share channels flagged so far for this work; it is reset for each work,
			// so the limit of three applies per row.
			int total_share = 0;
			// The key is (work_order_id, is_recommend), so one work can sit once in the
			// recommended set and once in the ordinary set without either insert removing the
			// other.
			this.deleteWorksInfoData(wid.get(i).work_order_id,isrecommend);

			ContentValues cv = new ContentValues();
			// page_index and is_recommend are written on insert only; updateWorksInfoData leaves
			// both unchanged.
			cv.put(page_index,pageindex);
			cv.put(is_recommend,isrecommend);
			cv.put(works_work_order_id, wid.get(i).work_order_id);
			cv.put(works_video_name, wid.get(i).video_name);
			cv.put(works_state, wid.get(i).state);
			cv.put(works_work_order_video, wid.get(i).work_order_video);
			cv.put(works_work_order_img, wid.get(i).work_order_img);
			cv.put(works_finished_time, wid.get(i).finished_time);
			cv.put(works_work_order_name, wid.get(i).work_order_name);
			cv.put(works_work_order_title, wid.get(i).work_order_title);
			cv.put(works_create_time, wid.get(i).create_time);
			cv.put(works_username, wid.get(i).username);
			cv.put(works_template_id, wid.get(i).template_id);
			cv.put(works_template_name, wid.get(i).template_name);
			cv.put(works_template_description, wid.get(i).template_description);
			cv.put(works_temp_create_time, wid.get(i).temp_create_time);
			cv.put(works_demo_img_160_120, wid.get(i).demo_img_160_120);
			cv.put(works_upload_img_num, wid.get(i).upload_img_num);
			cv.put(works_demo_video, wid.get(i).demo_video);
			cv.put(works_time, wid.get(i).time);
			cv.put(works_template_title, wid.get(i).template_title);
			cv.put(works_modify_time, wid.get(i).modify_time);
			cv.put(works_template_level, wid.get(i).template_level);
			cv.put(works_demo_img, wid.get(i).demo_img);
			cv.put(works_collect_count, wid.get(i).collect_count);
			cv.put(works_maked_count, wid.get(i).maked_count);
			cv.put(works_type, wid.get(i).type);
			cv.put(works_producer, wid.get(i).producer);
			cv.put(works_movie, wid.get(i).movie);

			// 随机标记分享渠道，每条作品最多3个
			for (int m = 0; m < 7; m++) {
				// Always 0 or 1, because abs(nextInt()) % 2 is 1 for an odd value and 0 for an
				// even one; Integer.MIN_VALUE stays negative under abs, but it is even, so it also
				// gives 0.
				int now = Math.abs(ran.nextInt()) % 2;
				switch (m) {
					case 0:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_weichat, now);
								total_share++;
							} else {
								cv.put(works_share_weichat, 0);
							}
						} else {
							cv.put(works_share_weichat, 0);
						}
						break;
					case 1:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_douban, now);
								total_share++;
							} else {
								cv.put(works_share_douban, 0);
							}
						} else {
							cv.put(works_share_douban, 0);
						}
						break;
					case 2:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_qq_zone, now);
								total_share++;
							} else {
								cv.put(works_share_qq_zone, 0);
							}
						} else {
							cv.put(works_share_qq_zone, 0);
						}
						break;
					case 3:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_sina, now);
								total_share++;
							} else {
								cv.put(works_share_sina, 0);
							}
						} else {
							cv.put(works_share_sina, 0);
						}
						break;
					case 4:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_renren, now);
								total_share++;
							} else {
								cv.put(works_share_renren, 0);
							}
						} else {
							cv.put(works_share_renren, 0);
						}
						break;
					case 5:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_tencent_weibo, now);
								total_share++;
							} else {
								cv.put(works_share_tencent_weibo, 0);
							}
						} else {
							cv.put(works_share_tencent_weibo, 0);
						}
						break;
					case 6:
						if (total_share < 3) {
							if (now == 1) {
								cv.put(works_share_sms, now);
								total_share++;
							} else {
								cv.put(works_share_sms, 0);
							}
						} else {
							cv.put(works_share_sms, 0);
						}
						break;
					default:
						break;
				}
			}
			// A failed insert returns -1, which is not checked; the old row with the same key has
			// already been deleted by then.
			mDb.insert(works_table_name, null, cv);
		}
	}

	/**
	 * Copies every field of the object, including the share flags held on it, onto the cached row.
	 */
	public void updateWorksInfoData(WorksInfoData wid)
	{
		ContentValues cv = new ContentValues();
		cv.put(works_work_order_id, wid.work_order_id);
		cv.put(works_video_name, wid.video_name);
		cv.put(works_state, wid.state);
		cv.put(works_work_order_video, wid.work_order_video);
		cv.put(works_work_order_img, wid.work_order_img);
		cv.put(works_finished_time, wid.finished_time);
		cv.put(works_work_order_name, wid.work_order_name);
		cv.put(works_work_order_title, wid.work_order_title);
		cv.put(works_create_time, wid.create_time);
		cv.put(works_username, wid.username);
		cv.put(works_template_id, wid.template_id);
		cv.put(works_template_name, wid.template_name);
		cv.put(works_template_description, wid.template_description);
		cv.put(works_temp_create_time, wid.temp_create_time);
		cv.put(works_demo_img_160_120, wid.demo_img_160_120);
		cv.put(works_upload_img_num, wid.upload_img_num);
		cv.put(works_demo_video, wid.demo_video);
		cv.put(works_time, wid.time);
		cv.put(works_template_title, wid.template_title);
		cv.put(works_modify_time, wid.modify_time);
		cv.put(works_template_level, wid.template_level);
		cv.put(works_demo_img, wid.demo_img);
		cv.put(works_collect_count, wid.collect_count);
		cv.put(works_maked_count, wid.maked_count);
		cv.put(works_type, wid.type);
		cv.put(works_producer, wid.producer);
		cv.put(works_movie, wid.movie);

		cv.put(works_share_weichat, wid.share_weichat);
		cv.put(works_share_douban, wid.share_douban);
		cv.put(works_share_qq_zone, wid.share_qq_zone);
		cv.put(works_share_sina, wid.share_sina);
		cv.put(works_share_renren, wid.share_renren);
		cv.put(works_share_tencent_weibo, wid.share_tencent_weibo);
		cv.put(works_share_sms, wid.share_sms);

		// Matched by work_order_id alone, so both the recommended and the ordinary copy of a work
		// are overwritten with the same values. A work that is not cached is not added.
		mDb.update(works_table_name, cv, works_work_order_id + "=?", new String[]{wid.work_order_id});
	}

	public boolean deleteWorksInfoData(String id,int isrecommend)
	{
		// Removes only the copy whose recommend flag matches isrecommend; the other copy of the
		// same work remains.
		return mDb.delete(works_table_name, works_work_order_id + "=?" + " and " + is_recommend+"=?", new String[]{id,String.valueOf(isrecommend)})>0;
	}

	public boolean deleteWorksInfoDataFirstPage()
	{
		// Deletes ordinary (is_recommend 0) works on every page except page_index 0; recommended
		// works and any ordinary rows stored with page_index 0 are kept.
		return mDb.delete(works_table_name, page_index + "<>?" + " and " + is_recommend+"=?", new String[]{String.valueOf(0),String.valueOf(0)})>0;
	}

	public boolean deleteAllRecommendWorks() {
		// Deletes every recommended work, meaning every row whose is_recommend is not 0, and keeps
		// the ordinary ones.
		return mDb.delete(works_table_name, is_recommend + "<>?", new String[]{String.valueOf(0)})>0;
	}

	/**
	 * Maps the current works row; page_index, is_recommend and the share flags are read as ints,
	 * everything else as strings. The cursor is left in place.
	 */
	public WorksInfoData fetchWorksInfoData(Cursor c)
	{
		WorksInfoData wid=new WorksInfoData();

		wid.work_order_id=c.getString(c.getColumnIndex(works_work_order_id));
		wid.video_name=c.getString(c.getColumnIndex(works_video_name));
		wid.state=c.getString(c.getColumnIndex(works_state));
		wid.work_order_video=c.getString(c.getColumnIndex(works_work_order_video));
		wid.work_order_img=c.getString(c.getColumnIndex(works_work_order_img));
		wid.finished_time=c.getString(c.getColumnIndex(works_finished_time));
		wid.work_order_name=c.getString(c.getColumnIndex(works_work_order_name));
		wid.work_order_title=c.getString(c.getColumnIndex(works_work_order_title));
		wid.create_time=c.getString(c.getColumnIndex(works_create_time));
		wid.username=c.getString(c.getColumnIndex(works_username));
		wid.template_id=c.getString(c.getColumnIndex(works_template_id));
		wid.template_name=c.getString(c.getColumnIndex(works_template_name));
		wid.template_description=c.getString(c.getColumnIndex(works_template_description));
		wid.temp_create_time=c.getString(c.getColumnIndex(works_temp_create_time));
		wid.demo_img_160_120=c.getString(c.getColumnIndex(works_demo_img_160_120));
		wid.upload_img_num=c.getString(c.getColumnIndex(works_upload_img_num));
		wid.demo_video=c.getString(c.getColumnIndex(works_demo_video));
		wid.time=c.getString(c.getColumnIndex(works_time));
		wid.template_title=c.getString(c.getColumnIndex(works_template_title));
		wid.modify_time=c.getString(c.getColumnIndex(works_modify_time));
		wid.template_level=c.getString(c.getColumnIndex(works_template_level));
		wid.demo_img=c.getString(c.getColumnIndex(works_demo_img));
		wid.collect_count=c.getString(c.getColumnIndex(works_collect_count));
		wid.maked_count=c.getString(c.getColumnIndex(works_maked_count));
		wid.type=c.getString(c.getColumnIndex(works_type));
		wid.page_index=c.getInt(c.getColumnIndex(page_index));
		// Carries the stored flag back on the object, so callers can tell which set a row came
		// from.
		wid.is_recommend=c.getInt(c.getColumnIndex(is_recommend));
		wid.producer=c.getString(c.getColumnIndex(works_producer));
		wid.movie=c.getString(c.getColumnIndex(works_movie));

		wid.share_weichat=c.getInt(c.getColumnIndex(works_share_weichat));
		wid.share_douban=c.getInt(c.getColumnIndex(works_share_douban));
		wid.share_qq_zone=c.getInt(c.getColumnIndex(works_share_qq_zone));
		wid.share_sina=c.getInt(c.getColumnIndex(works_share_sina));
		wid.share_renren=c.getInt(c.getColumnIndex(works_share_renren));
		wid.share_tencent_weibo=c.getInt(c.getColumnIndex(works_share_tencent_weibo));
		wid.share_sms=c.getInt(c.getColumnIndex(works_share_sms));

		return wid;
	}
	
	public ArrayList<WorksInfoData> fetchAllWorksData(int pageindex,int isrecommend)
	{
		ArrayList<WorksInfoData> wid = new ArrayList<WorksInfoData>();

		// Returns one page of one set: for page 1 of recommended works saved with flag 1, it binds
		// "1" and "1".
		Cursor rc = mDb.rawQuery("SELECT * FROM "+works_table_name + " where "+page_index +"=?"+" and "+ is_recommend+"=?", new String[]{String.valueOf(pageindex),String.valueOf(isrecommend)});

		while (rc.moveToNext()) {
			WorksInfoData data = fetchWorksInfoData(rc);
			wid.add(data);
		}
		rc.close();
		return wid;
	}
}
