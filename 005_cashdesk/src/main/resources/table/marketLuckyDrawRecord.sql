-- market_lucky_draw_record: columns of MarketLuckyDrawRecordData
CREATE TABLE market_lucky_draw_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    activityId BIGINT,
    memberId BIGINT,
    drawProductId BIGINT,
    productId BIGINT,
    productName VARCHAR(4000),
    isWin INTEGER,
    status INTEGER
);
