-- Local database dmsapollo.db, shipped empty as an asset and copied by Database.initDatabase.
-- Holds every table the app expects before LoginPageActivity.checkDatabase() runs. The columns
-- that checkDatabase() adds with ALTER TABLE are left out on purpose, and so are the tables it
-- creates, except Notice, which needs its Media column from the start.
-- Flags are text 'true'/'false'; dates are ISO text compared through strftime('%Y-%m-%d', ...).

-- Customers, routes and addresses
CREATE TABLE Customer (Code TEXT, CpnyCode TEXT, UserRef TEXT, CustName TEXT, CustClassCode TEXT, CustTypeCode TEXT, Addr1 TEXT, Addr2 TEXT, Phone TEXT, Email TEXT, Fax TEXT, NationCode TEXT, ProvinceCode TEXT, DistrictCode TEXT, WardCode TEXT, Village TEXT, Street TEXT, Note TEXT, Lat REAL, Lng REAL, Channel TEXT, Salesman TEXT, SiteCode TEXT, Status TEXT, IsSync TEXT);
CREATE TABLE CustomerGroup (Code TEXT, Description TEXT, Type TEXT, Status TEXT);
CREATE TABLE SalesRoute (RouteID TEXT, RouteName TEXT);
CREATE TABLE RouteDetail (CpnyCode TEXT, RouteID TEXT, Code TEXT, Status TEXT, Salesman TEXT, CycleCode TEXT, VisitDate TEXT, Shift1 TEXT, Shift2 TEXT, Shift3 TEXT, DayofWeek TEXT, VisitSort TEXT);
CREATE TABLE CustNoOrder (CustCode TEXT, LastOrderDate TEXT, NumOfDate TEXT, PercentDays TEXT, Flag TEXT);
CREATE TABLE CustomerInfo (CustCode TEXT, AVG_AMOUNT REAL, Amount_1 REAL, Amount_2 REAL, Amount_3 REAL, AmountTotal REAL, NumOfMonth TEXT, SKU TEXT, SUMCurrent REAL);
CREATE TABLE OM_Frequency (CustomerCode TEXT, CpnyCode TEXT, SalesmanCode TEXT, FromDate TEXT, ToDate TEXT, Frequency TEXT, Monday INTEGER, Tuesday INTEGER, Wednesday INTEGER, Thursday INTEGER, Friday INTEGER, Saturday INTEGER, Sunday INTEGER);
CREATE TABLE Province (Code TEXT, Descr TEXT, NationCode TEXT, Zone TEXT);
CREATE TABLE District (Code TEXT, Descr TEXT, NationCode TEXT, ProvinceCode TEXT);
CREATE TABLE Ward (Code TEXT, Descr TEXT, NationCode TEXT, ProvinceCode TEXT, DistrictCode TEXT);
CREATE TABLE Channel (Code TEXT, Descr TEXT);

-- Products, prices and stock
CREATE TABLE Product (CpnyCode TEXT, Code TEXT, Name TEXT, Name1 TEXT, BriefDescr TEXT, TotalDescr TEXT, Barcode TEXT, Serial TEXT, ShipPrice TEXT, SOPrice REAL, PromotionPrice TEXT, UnitPrice TEXT, Discount TEXT, StkQtyMin INTEGER, ProductGroup TEXT, DfltSOUnit TEXT, DfltPOUnit TEXT, DfltStkUnit TEXT, DfltSiteCode TEXT, DfltWhseLoc TEXT, IsNew TEXT, Sets TEXT, Status TEXT, RelatedType TEXT, Image TEXT, TaxCateCode TEXT, WarrantyInfo TEXT, Type TEXT, BottleCode TEXT, PalletCode TEXT, SupplierCode TEXT);
CREATE TABLE ProductGroup (CpnyCode TEXT, Code TEXT, Descr TEXT, ParentCode TEXT, Image TEXT, OrderNbr TEXT, ID TEXT);
CREATE TABLE UnitConversion (ProductCode TEXT, FromUnit TEXT, ToUnit TEXT, CnvtFact INTEGER, MultDiv TEXT);
CREATE TABLE SalesPrice (CpnyCode TEXT, Code TEXT, ContractCode TEXT, SupplierCode TEXT, Descr TEXT, Category TEXT, ApplyFor TEXT, StartDate TEXT, EndDate TEXT, Status TEXT);
CREATE TABLE SalesPriceDetail (SalePriceCode TEXT, ProductCode TEXT, Unit TEXT, Price TEXT, VAT TEXT, WholePrice TEXT, WholePriceVAT TEXT, PriceVAT TEXT);
CREATE TABLE SalesPriceApplyFor (SalesPriceCode TEXT, ObjCode TEXT, Type TEXT, ID TEXT);
CREATE TABLE ItemSite (CpnyCode TEXT, ProductCode TEXT, QtyAvail INTEGER);
CREATE TABLE WhseLoc (Code TEXT, Descr TEXT, SiteCode TEXT, AllowSales TEXT, AllowExp TEXT, AllowPromotion TEXT, Status TEXT);
CREATE TABLE Tax (Code TEXT, Descr TEXT, TaxCateCode TEXT, TaxRate REAL, Type TEXT, ID TEXT, Status TEXT);

-- Orders (OrderFull, isPromotion, LineDiscManualAuto and OrderDetail.DocDisc* come from checkDatabase)
CREATE TABLE [Order] (Code TEXT, CpnyCode TEXT, BackOrderCode TEXT, TranType TEXT, Type TEXT, CustCode TEXT, TotalQty TEXT, TotalQtyBottle TEXT, TxbAmt TEXT, TaxAmt TEXT, OrigAmt TEXT, Amount TEXT, DocDiscID TEXT, DocDiscSeq TEXT, DocDiscPercent TEXT, DocDisc TEXT, DocDiscPercentManual TEXT, DocDiscManual TEXT, GroupDisc TEXT, LineDisc TEXT, TotalDisc TEXT, OrderDate TEXT, BillDate TEXT, ShipDate TEXT, ReturnDate TEXT, Salesman TEXT, ShipmanCode TEXT, ShippingFee TEXT, Cashier TEXT, Status TEXT, Note TEXT, CycleNbr TEXT, ContractCode TEXT, ReasonCode TEXT, SiteCode TEXT, IsSync TEXT DEFAULT 'false');
CREATE TABLE OrderDetail (Code TEXT, OrderCode TEXT, CpnyCode TEXT, ProductCode TEXT, ProductType TEXT, ParentProductCode TEXT, Qty TEXT, QtyCS TEXT, QtyEA TEXT, Unit TEXT, UnitRate TEXT, UnitMullDiv TEXT, Price TEXT, PriceManual TEXT, TxbAmt REAL, TaxAmt REAL, OrigAmt REAL, Amount REAL, FreeItem TEXT, TaxID TEXT, SiteCode TEXT, WhseLoc TEXT, DiscID TEXT, DiscSeq TEXT, LineDisc TEXT, LineDiscPercent TEXT, LineDiscManual TEXT, LineDiscPercentManual TEXT, GroupDiscID TEXT, GroupDiscSeq TEXT, GroupDisc TEXT, GroupDiscManual TEXT, GroupDiscPercent TEXT, Status TEXT, Note TEXT, BottleCode TEXT, PalletCode TEXT, IsSync TEXT DEFAULT 'false');
CREATE TABLE ProductGift (Code TEXT, DiscID TEXT, DiscSeqID TEXT, DiscClass TEXT, DiscType TEXT, Breakby TEXT, ProAplForItem TEXT, DiscFor TEXT, UNIQUE (Code, DiscID, DiscSeqID));
CREATE TABLE OMNoOrder (CpnyCode TEXT, SalesmanCode TEXT, CustomerCode TEXT, VisitDate TEXT, ReasonCode TEXT, Note TEXT, Status TEXT, IsSync TEXT);
CREATE TABLE Reason (Code TEXT, Descr TEXT, Type TEXT, Status TEXT);
CREATE TABLE SI_Cycle (Year TEXT, Cycle TEXT, FromDate TEXT, ToDate TEXT, ID TEXT);
CREATE TABLE SI_WeekCycle (Year TEXT, Cycle TEXT, Week TEXT, FromDate TEXT, ToDate TEXT, ID TEXT);
CREATE TABLE RevenueSalesman (Salesman TEXT, Cycle TEXT, Total REAL);

-- Promotions (DiscAmt must keep REAL affinity: the code compares its text with "0.0")
CREATE TABLE Discount (ID INTEGER, DiscID TEXT, Descr TEXT, DiscClass TEXT, DiscType TEXT);
CREATE TABLE DiscSeq (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, Descr TEXT, Active TEXT, BreakBy TEXT, DiscFor TEXT, StartDate TEXT, EndDate TEXT, ProAplForItem TEXT, Status TEXT);
CREATE TABLE DiscBreak (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, Descr TEXT, LineRef TEXT, BreakAmt REAL, BreakQty INTEGER, DiscAmt TEXT);
CREATE TABLE DiscFreeItem (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, ProductCode TEXT, LineRef TEXT, Qty INTEGER, Unit TEXT, SiteFreeItem TEXT, WhseLocFreeItem TEXT);
CREATE TABLE DiscItem (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, ProductCode TEXT, BundleOrItem TEXT, BundleQty INTEGER, Unit TEXT, BundleAmt TEXT);
CREATE TABLE DiscItemClass (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, ProductGroup TEXT, Unit TEXT);
CREATE TABLE DiscCust (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, CustID TEXT);
CREATE TABLE DiscCustClass (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, ClassID TEXT);
CREATE TABLE DiscCpny (ID INTEGER, DiscID TEXT, DiscSeqID TEXT, CpnyCode TEXT);
CREATE TABLE DiscSetups (ID TEXT, DiscID TEXT, DiscType TEXT, Sorted TEXT, Descr TEXT);

-- Visit steps (DisplayHeader dates, DisplayDetail Status/IsSync and DisplayTracking.DisplayBreakCode come from checkDatabase)
CREATE TABLE LocationTracking (ID INTEGER PRIMARY KEY AUTOINCREMENT, CpnyCode TEXT, UserCode TEXT, CustCode TEXT, Type TEXT, SessionNbr TEXT, SessionTime TEXT, BatteryPercent TEXT, NetworkStatus TEXT, Lat REAL, Lng REAL, Accuracy REAL, Note TEXT, IsSync TEXT);
CREATE TABLE TypeOfShoot (Descr TEXT, Type TEXT, OrderNbr TEXT, Status TEXT, ID TEXT);
CREATE TABLE OutletPicsTracking (CpnyCode TEXT, UserCode TEXT, CustCode TEXT, VisitDate TEXT, TypeOfShootID TEXT, ImageName TEXT, SessionTime TEXT, IsClose TEXT, ReasonCode TEXT, Note TEXT, Status TEXT, IsSync TEXT, IsSyncImage TEXT, Unsuccess TEXT);
CREATE TABLE DisplayHeader (DisplayCode TEXT, DisplayDescr TEXT, DisplaySeqCode TEXT, DisplayName TEXT, DisplayBreakCode TEXT);
CREATE TABLE DisplayDetail (DisplayCode TEXT, CustCode TEXT, DisplaySeqCode TEXT, DisplayBreakCode TEXT, CpnyCode TEXT);
CREATE TABLE DisplayTracking (CpnyCode TEXT, UserCode TEXT, CustCode TEXT, VisitDate TEXT, DisplayCode TEXT, ImageName TEXT, SessionTime TEXT, Qty TEXT, Note TEXT, Status TEXT, IsSync TEXT, IsSyncImage TEXT);
CREATE TABLE OM_POSM_Regist (CpnyCode TEXT, ID TEXT, CustomerCode TEXT, ProductCode TEXT, RegisterDate TEXT, Status TEXT, Qty TEXT);
CREATE TABLE POSMTracking (CpnyCode TEXT, UserCode TEXT, CustCode TEXT, VisitDate TEXT, ProductCode TEXT, ImageName TEXT, SessionTime TEXT, Qty TEXT, Position TEXT, Description TEXT, Status TEXT, IsSync TEXT, IsSyncImage TEXT);
CREATE TABLE OutletCountStock (CpnyCode TEXT, UserCode TEXT, CustCode TEXT, VisitDate TEXT, ProductCode TEXT, Qty TEXT, Note TEXT, Status TEXT, IsSync TEXT);

-- Settings, user and logs
CREATE TABLE Configurations (ID INTEGER, Module TEXT, Code TEXT, Descr TEXT, VarDateTime1 TEXT, VarDateTime2 TEXT, VarInt INTEGER, VarText TEXT, VarBoolean TEXT);
CREATE TABLE User (Code TEXT, Name TEXT, Email TEXT, Password TEXT, Phone TEXT, Token TEXT, CpnyName TEXT, ProjectName TEXT, ProjectType TEXT);
CREATE TABLE Log (CustCode TEXT, LogType TEXT, Descr TEXT, LogTime TEXT, IMEINbr TEXT, IsSync TEXT);
CREATE TABLE Notice (Code TEXT PRIMARY KEY, Descr TEXT, BriefDescr TEXT, TotalDescr TEXT, FromDate TEXT, ToDate TEXT, Status TEXT, IsRead TEXT, CreatedTime TEXT, Media TEXT);
