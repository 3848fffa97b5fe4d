-- market_lucky_draw_activity: columns of MarketLuckyDrawActivityData
CREATE TABLE market_lucky_draw_activity (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    activityName VARCHAR(4000),
    status INTEGER,
    activityType INTEGER,
    activityLimit INTEGER
);
