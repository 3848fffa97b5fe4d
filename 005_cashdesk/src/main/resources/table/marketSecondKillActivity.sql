-- market_second_kill_activity: columns of MarketSecondKillActivityData
CREATE TABLE market_second_kill_activity (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    activityName VARCHAR(4000),
    status INTEGER
);
