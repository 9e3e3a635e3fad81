/*
 * Owns the app's single SQLite database through OrmLite: it creates or upgrades the tables for the
 * stored model classes and hands out one cached DAO per model class. Callers obtain the shared
 * instance with getHelper, which counts each caller, and must call close once per getHelper so the
 * connection is released and cached DAOs dropped only when the last user finishes. Schema setup
 * runs through onCreate and onUpgrade, both ending in createTables, which only creates tables that
 * are missing. The clear methods empty one table's rows and swallow errors.
 */
package com.quavodor.application.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.analytics.mn_analytics.TrackingData;
import com.quavodor.application.downloader.data.DownloadState;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.SloDetailsData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameworkORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Name of the SQLite database file that the open helper opens or creates.
	 */
	private static final String DATABASE_NAME = "app-database";
	/**
	 * Schema version handed to the open helper; when the file on the device was written with a
	 * lower number, Android calls onUpgrade with the old and new values, e.g. 2 and 4.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * Cached DAOs, one per model class; each stays null until its getter first runs and is then
	 * reused until close resets it.
	 */
	private Dao<NewProfileData, Long> profileDataDao = null;
	private Dao<TestQuestionData, Integer> testQuestionDataDao = null;
	private Dao<DownloadState, Integer> downloadStatesDao = null;
	private Dao<BoardData, Integer> boardDao = null;
	private Dao<GradeData, Integer> gradeDao = null;
	private Dao<BoardGradeMappingData, Integer> boardGradeMappingDao = null;
	private Dao<CourseData, Integer> courseDao = null;
	private Dao<Textbook, Long> textbookDao = null;
	private Dao<Subject, Integer> subjectDao = null;
	private Dao<TextbookChapterMapping, Integer> userTxtbookChapterMapping = null;
	private Dao<ChapterData, Long> userChapterDao = null;
	private Dao<ChatMessageInfo, Integer> chatMessageInfoDao = null;
	private Dao<RateExpertTableData, String> rateExpertTableDataDao = null;
	private Dao<RateData, Integer> rateDataIntegerDao = null;
	private Dao<QuestionStatus, Integer> questionStatusDao = null;
	private Dao<TrackingData, Integer> trackingDataDao = null;
	private Dao<ProductAccessData, Integer> productAccessDao = null;
	private Dao<MicroProduct, Integer> microProductsDao = null;
	private Dao<PurchasedProduct, Integer> purchasedProductsDao = null;
	private Dao<LiveClassData, Long> paidLiveClassDao = null;
	private Dao<LiveClassProfessor, Long> liveClassProfessorDao = null;
	private Dao<LiveClassSLOData, Integer> liveClassSLODao = null;
	private Dao<SloDetailsData, Integer> sloDetailDao = null;
	private Dao<QuickLinkData, Integer> quickLinkDao = null;
	private Dao<TestListingData, String> testListingDataDao = null;

	/**
	 * Lazily created by getHelper; close does not reset it, so later getHelper calls return the
	 * same object.
	 */
	static FrameworkORMDatabaseHelper frameworkORMDatabaseHelper;

	// we do this so there is only one helper
	private FrameworkORMDatabaseHelper(Context context) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Number of getHelper calls not yet matched by a close; close releases the database only when
	 * this drops to zero.
	 */
	private static final AtomicInteger ubUsageCounter = new AtomicInteger(0);

	/**
	 * Synchronized so two threads asking at once cannot each build a helper; the first call's
	 * context builds the helper and contexts passed on later calls are not used.
	 */
	public static synchronized FrameworkORMDatabaseHelper getHelper(Context context) {
		if (frameworkORMDatabaseHelper == null) {
			frameworkORMDatabaseHelper = new FrameworkORMDatabaseHelper(context);
		}
		// Counted on every call, including those returning the existing instance, so each caller
		// owes one close.
		ubUsageCounter.incrementAndGet();
		return frameworkORMDatabaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			// A SQLException from table creation is logged and rethrown unchecked, so a database
			// that can't be built fails the open instead of running without tables.
			createTables(connectionSource);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(FrameworkORMDatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses createTableIfNotExists for every class, so running it again on an existing database
	 * only adds tables that are missing and leaves existing tables, their columns and rows
	 * untouched; a column change to an existing table needs its own ALTER step as in
	 * onDBVersion3Changes.
	 */
	private void createTables(ConnectionSource connectionSource) throws SQLException {
		TableUtils.createTableIfNotExists(connectionSource, NewProfileData.class);
		TableUtils.createTableIfNotExists(connectionSource, TrackingData.class);
		TableUtils.createTableIfNotExists(connectionSource, TestQuestionData.class);
		TableUtils.createTableIfNotExists(connectionSource, BoardData.class);
		TableUtils.createTableIfNotExists(connectionSource, GradeData.class);
		TableUtils.createTableIfNotExists(connectionSource, BoardGradeMappingData.class);
		TableUtils.createTableIfNotExists(connectionSource, CourseData.class);
		TableUtils.createTableIfNotExists(connectionSource, Subject.class);
		TableUtils.createTableIfNotExists(connectionSource, Textbook.class);
		TableUtils.createTableIfNotExists(connectionSource, ChapterData.class);
		TableUtils.createTableIfNotExists(connectionSource, TextbookChapterMapping.class);
		TableUtils.createTableIfNotExists(connectionSource, ProductAccessData.class);
		TableUtils.createTableIfNotExists(connectionSource, PurchasedProduct.class);
		TableUtils.createTableIfNotExists(connectionSource, MicroProduct.class);
		TableUtils.createTableIfNotExists(connectionSource, QuickLinkData.class);
		TableUtils.createTableIfNotExists(connectionSource, LiveClassData.class);
		TableUtils.createTableIfNotExists(connectionSource, LiveClassProfessor.class);
		TableUtils.createTableIfNotExists(connectionSource, LiveClassSLOData.class);
		TableUtils.createTableIfNotExists(connectionSource, TestListingData.class);
		TableUtils.createTableIfNotExists(connectionSource, DownloadState.class);
		TableUtils.createTableIfNotExists(connectionSource, ChatMessageInfo.class);
		TableUtils.createTableIfNotExists(connectionSource, RateExpertTableData.class);
		TableUtils.createTableIfNotExists(connectionSource, RateData.class);
		TableUtils.createTableIfNotExists(connectionSource, QuestionStatus.class);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only an upgrade starting from version 2 gets the QuickLinkData column added; e.g. 2 to 4
		// runs the ALTER and then createTables, while 3 to 4 only runs createTables to add any
		// missing tables.
		if (oldVersion == 2) {
			onDBVersion3Changes();
		}
		// Reuses onCreate so tables introduced in newer versions are created; existing ones are
		// skipped.
		onCreate(database, connectionSource);
	}

	private void onDBVersion3Changes() {
		try {
			// Raw SQL is needed because createTableIfNotExists won't change a table that already
			// exists; this call also caches the QuickLinkData DAO during the upgrade.
			getQuickLinkDao().executeRaw("ALTER TABLE `QuickLinkData` ADD COLUMN hasAccess INTEGER;");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every getter follows this pattern: the first call asks OrmLite's getDao for the class and
	 * stores the result in its field, and later calls return that cached object until close clears
	 * it.
	 */
	public Dao<MicroProduct, Integer> getMicroProductsDao() throws SQLException {
		if (microProductsDao == null) {
			microProductsDao = getDao(MicroProduct.class);
		}
		return microProductsDao;
	}

	public void clearMicroProductTable() {
		try {
			// clearTable deletes every row but keeps the table; failures are printed and
			// swallowed, so callers get no sign the table wasn't emptied.
			TableUtils.clearTable(getConnectionSource(), MicroProduct.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Dao<NewProfileData, Long> getProfileDataDao() throws SQLException {
		if (profileDataDao == null) {
			profileDataDao = getDao(NewProfileData.class);
		}
		return profileDataDao;
	}

	public Dao<CourseData, Integer> getCourseDao() throws SQLException {

		if (courseDao == null) {
			courseDao = getDao(CourseData.class);
		}
		return courseDao;
	}

	public Dao<Subject, Integer> getSubjectDao() throws SQLException {

		if (subjectDao == null) {
			subjectDao = getDao(Subject.class);
		}
		return subjectDao;
	}

	public Dao<Textbook, Long> getTextbookDao() throws SQLException {

		if (textbookDao == null) {
			textbookDao = getDao(Textbook.class);
		}
		return textbookDao;

	}

	public Dao<TestQuestionData, Integer> getTestQuestionDao() throws SQLException {
		if (testQuestionDataDao == null) {
			testQuestionDataDao = getDao(TestQuestionData.class);
		}
		return testQuestionDataDao;
	}

	public Dao<BoardData, Integer> getBoardDao() throws SQLException {
		if (boardDao == null) {
			boardDao = getDao(BoardData.class);
		}
		return boardDao;
	}

	public Dao<GradeData, Integer> getGradeDao() throws SQLException {
		if (gradeDao == null) {
			gradeDao = getDao(GradeData.class);
		}
		return gradeDao;
	}

	public Dao<BoardGradeMappingData, Integer> getBoardGradeMappingDao() throws SQLException {
		if (boardGradeMappingDao == null) {
			boardGradeMappingDao = getDao(BoardGradeMappingData.class);
		}
		return boardGradeMappingDao;
	}

	public Dao<ChatMessageInfo, Integer> getChatInfoDao() throws SQLException {
		if (chatMessageInfoDao == null) {
			chatMessageInfoDao = getDao(ChatMessageInfo.class);
		}
		return chatMessageInfoDao;
	}

	public Dao<RateExpertTableData, String> getRateExpertTableDataDao() throws SQLException {
		if (rateExpertTableDataDao == null) {
			rateExpertTableDataDao = getDao(RateExpertTableData.class);
		}
		return rateExpertTableDataDao;
	}

	public Dao<RateData, Integer> getRateDataIntegerDao() throws SQLException {
		if (rateDataIntegerDao == null) {
			rateDataIntegerDao = getDao(RateData.class);
		}
		return rateDataIntegerDao;
	}

	public Dao<QuestionStatus, Integer> getQuesStatusDao() throws SQLException {
		if (questionStatusDao == null) {
			questionStatusDao = getDao(QuestionStatus.class);
		}
		return questionStatusDao;
	}

	public Dao<ProductAccessData, Integer> getProductAccessDao() throws SQLException {
		if (productAccessDao == null) {
			productAccessDao = getDao(ProductAccessData.class);
		}
		return productAccessDao;
	}

	/**
	 * Same swallow-on-failure behaviour as clearMicroProductTable, applied to the
	 * ProductAccessData rows.
	 */
	public void clearAccessTable() {
		try {
			TableUtils.clearTable(getConnectionSource(), ProductAccessData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearChapterTable() {
		try {
			TableUtils.clearTable(getConnectionSource(), ChapterData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearTestListingTable() {
		try {
			TableUtils.clearTable(getConnectionSource(), TestListingData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Dao<TextbookChapterMapping, Integer> getChapterTextBookMappingDao() throws SQLException {
		if (userTxtbookChapterMapping == null) {
			userTxtbookChapterMapping = getDao(TextbookChapterMapping.class);
		}
		return userTxtbookChapterMapping;
	}

	public Dao<ChapterData, Long> getChapterDao() throws SQLException {
		if (userChapterDao == null) {
			userChapterDao = getDao(ChapterData.class);
		}
		return userChapterDao;
	}

	public Dao<LiveClassData, Long> getPaidLiveClassDao() throws SQLException {
		if (paidLiveClassDao == null) {
			paidLiveClassDao = getDao(LiveClassData.class);
		}
		return paidLiveClassDao;
	}

	public Dao<LiveClassProfessor, Long> getLiveClassProfessorDao() throws SQLException {
		if (liveClassProfessorDao == null) {
			liveClassProfessorDao = getDao(LiveClassProfessor.class);
		}
		return liveClassProfessorDao;
	}

	public Dao<LiveClassSLOData, Integer> getLiveClassSLODao() throws SQLException {
		if (liveClassSLODao == null) {
			liveClassSLODao = getDao(LiveClassSLOData.class);
		}
		return liveClassSLODao;
	}

	public Dao<QuickLinkData, Integer> getQuickLinkDao() throws SQLException {
		if (quickLinkDao == null) {
			quickLinkDao = getDao(QuickLinkData.class);
		}
		return quickLinkDao;
	}

	public Dao<PurchasedProduct, Integer> getPurchasedProductsDao() throws SQLException {
		if (purchasedProductsDao == null) {
			purchasedProductsDao = getDao(PurchasedProduct.class);
		}
		return purchasedProductsDao;
	}

	public Dao<TrackingData, Integer> getTrackingDataDao() throws SQLException {
		if (trackingDataDao == null) {
			trackingDataDao = getDao(TrackingData.class);
		}
		return trackingDataDao;
	}

	@Override
	public void close() {
		// Only the close that balances the last outstanding getHelper shuts the connection;
		// earlier calls just lower the count, and a close with no matching getHelper leaves the
		// count below zero so later balanced pairs never reach zero here.
		if (ubUsageCounter.decrementAndGet() == 0) {
			// Releases OrmLite's connection source and the underlying SQLite database.
			super.close();
			// Dropping the cached DAOs makes the next getter call ask getDao again once the helper
			// is reused.
			testQuestionDataDao = null;
			boardDao = null;
			gradeDao = null;
			boardGradeMappingDao = null;
			courseDao = null;
			subjectDao = null;
			textbookDao = null;
			chatMessageInfoDao = null;
			rateExpertTableDataDao = null;
			rateDataIntegerDao = null;
			questionStatusDao = null;
			productAccessDao = null;
			userTxtbookChapterMapping = null;
			userChapterDao = null;
			paidLiveClassDao = null;
			liveClassProfessorDao = null;
			liveClassSLODao = null;
			quickLinkDao = null;
			microProductsDao = null;
			purchasedProductsDao = null;
			trackingDataDao = null;
			testListingDataDao = null;
		}
	}

	public Dao<SloDetailsData, Integer> getSloDetailsDao() throws SQLException {
		if (sloDetailDao == null) {
			sloDetailDao = getDao(SloDetailsData.class);
		}
		return sloDetailDao;

	}

	public Dao<DownloadState, Integer> getDownloadStatesDao() throws SQLException {
		if (downloadStatesDao == null) {
			downloadStatesDao = getDao(DownloadState.class);
		}
		return downloadStatesDao;
	}

	/**
	 * Keyed by String, unlike most DAOs here, which use Integer or Long ids.
	 */
	public Dao<TestListingData, String> getTestListingDataDao() throws SQLException {
		if (testListingDataDao == null) {
			testListingDataDao = getDao(TestListingData.class);
		}
		return testListingDataDao;
	}
}
