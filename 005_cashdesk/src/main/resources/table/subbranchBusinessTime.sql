-- subbranch_business_time: columns of SubbranchBusinessTimeData
CREATE TABLE subbranch_business_time (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    moduleKey VARCHAR(4000),
    name VARCHAR(4000),
    startTime VARCHAR(4000),
    endTime VARCHAR(4000),
    nextDay INTEGER,
    type INTEGER
);
