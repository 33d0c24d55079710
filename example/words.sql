-- Sample word lists for the example; safe to run on each connection.
CREATE TABLE IF NOT EXISTS DIRTY_WORD (ID INT PRIMARY KEY, DIRTY_WORD VARCHAR(100), FLAG INT);
CREATE TABLE IF NOT EXISTS GW_DIRTY_WORD (ID INT PRIMARY KEY, GATEWAY_ID SMALLINT, DIRTY_WORD VARCHAR(100), FLAG INT);
MERGE INTO DIRTY_WORD KEY (ID) VALUES (1, '赌博', 1), (2, '发票', 1), (3, 'spam', 1), (4, 'casino', 1), (5, 'lottery', 0);
MERGE INTO GW_DIRTY_WORD KEY (ID) VALUES (1, 1, '贷款', 1), (2, 1, 'loan', 1), (3, 2, '代开', 1), (4, 2, 'promo', 1);
