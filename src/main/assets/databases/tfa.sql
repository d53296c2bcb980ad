-- Schema of tfa.db. The transit tables start empty and are filled from the server by the updater;
-- every UVersions row starts at version 0, so the first update downloads every table.
CREATE TABLE IF NOT EXISTS Lines (Line_ID INTEGER PRIMARY KEY, Line_Code TEXT, Line_Descr TEXT, Line_Descr_Eng TEXT,
  Route_ID_DAY1_1 INTEGER, Route_ID_DAY1_2 INTEGER, Route_ID_DAY2_1 INTEGER, Route_ID_DAY2_2 INTEGER,
  Route_ID_DAY3_1 INTEGER, Route_ID_DAY3_2 INTEGER, Route_ID_DAY4_1 INTEGER, Route_ID_DAY4_2 INTEGER,
  Route_ID_DAY5_1 INTEGER, Route_ID_DAY5_2 INTEGER, Route_ID_DAY6_1 INTEGER, Route_ID_DAY6_2 INTEGER,
  Route_ID_DAY7_1 INTEGER, Route_ID_DAY7_2 INTEGER);
CREATE TABLE IF NOT EXISTS Routes (Route_ID INTEGER PRIMARY KEY, Line_ID INTEGER, Route_Descr TEXT, Route_Descr_Eng TEXT,
  Route_Type INTEGER, Route_Distance REAL);
CREATE TABLE IF NOT EXISTS Stops (Stop_ID INTEGER PRIMARY KEY, Stop_Code TEXT, Stop_Descr TEXT, Stop_Descr_Eng TEXT,
  Stop_Street TEXT, Stop_Street_Eng TEXT, Stop_Heading REAL, Stop_Lng REAL, Stop_Lat REAL, Stop_Type INTEGER,
  Stop_Amea INTEGER, Stop_To_Terminal TEXT, Stop_To_Terminal_Eng TEXT);
CREATE TABLE IF NOT EXISTS RoutesStops (RoutesStop_ID INTEGER PRIMARY KEY, Route_ID INTEGER, Stop_ID INTEGER,
  RoutesStop_Order INTEGER);
CREATE TABLE IF NOT EXISTS MasterLines (ml_id INTEGER PRIMARY KEY, ml_code TEXT, ml_descr TEXT, ml_descr_eng TEXT,
  ml_complex INTEGER);
CREATE TABLE IF NOT EXISTS MasterlinesDetails (mld_id INTEGER PRIMARY KEY, ml_id INTEGER, line_id INTEGER,
  mld_master INTEGER);
CREATE TABLE IF NOT EXISTS SchedCats (sdc_id INTEGER PRIMARY KEY, sdc_descr TEXT, sdc_descr_eng TEXT,
  sdc_weekvalid TEXT, sdc_monthvalid TEXT);
CREATE TABLE IF NOT EXISTS SchedLineCats (ml_id INTEGER, sdc_id INTEGER, month_valid TEXT);
CREATE TABLE IF NOT EXISTS SchedSeries (sds_id INTEGER PRIMARY KEY, sds_code TEXT, ml_code INTEGER);
CREATE TABLE IF NOT EXISTS SchedEntries (sde_id INTEGER PRIMARY KEY, sdc_id INTEGER, sds_id INTEGER, sde_aa INTEGER,
  sde_line1 INTEGER, sde_kp1 INTEGER, sde_start1 TEXT, sde_end1 TEXT, sde_line2 INTEGER, sde_kp2 INTEGER,
  sde_start2 TEXT, sde_end2 TEXT, sde_sort INTEGER, sde_sort2 INTEGER, sde_descr1 TEXT, sde_descr2 TEXT);
CREATE TABLE IF NOT EXISTS Favorites (Favorites_ID INTEGER PRIMARY KEY AUTOINCREMENT, ITEM_TYPE INTEGER, ITEM_ID INTEGER);
CREATE TABLE IF NOT EXISTS SEARCHHISTORY (SearchHistory_Keyword TEXT, SearchHistory_Type INTEGER,
  SearchHistory_KeywordSubTitle TEXT, SearchHistory_ItemID INTEGER, SearchHistory_Lat REAL, SearchHistory_Lng REAL,
  SearchHistory_RouteCode INTEGER, SearchHistory_LineCode INTEGER);
CREATE TABLE IF NOT EXISTS UVersions (UVersion_ID INTEGER PRIMARY KEY, UVersion_DESCR TEXT UNIQUE, UVersion_LASTUPDATE TEXT,
  UVersion_LASTUPDATELONG INTEGER);
INSERT OR IGNORE INTO UVersions (UVersion_ID, UVersion_DESCR, UVersion_LASTUPDATELONG) VALUES
  (1, 'LINES', 0), (2, 'STOPS', 0), (3, 'ROUTES', 0), (4, 'ROUTE STOPS', 0), (5, 'MASTERLINES', 0),
  (6, 'MASTERLINES_DETAIL', 0), (7, 'SCHED_CATS', 0), (8, 'SCHED_SERIES', 0), (9, 'SCHED_ENTRIES', 0),
  (10, 'SCHED_LINE_CATS', 0);
