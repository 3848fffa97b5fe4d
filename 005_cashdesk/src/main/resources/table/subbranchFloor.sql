-- subbranch_floor: columns of SubbranchFloorData
CREATE TABLE subbranch_floor (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    parentId BIGINT,
    deviceId BIGINT,
    sort INTEGER,
    status INTEGER,
    floorName VARCHAR(4000),
    floorCode VARCHAR(4000),
    remark VARCHAR(4000)
);
