-- member_level: columns of MemberLevelData
CREATE TABLE member_level (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    memberManagerId BIGINT,
    sort INTEGER,
    couponType INTEGER,
    lowPoint INTEGER,
    deductionPercentage SMALLINT,
    specialLevel SMALLINT,
    levelName VARCHAR(4000),
    priceKey VARCHAR(4000),
    discount DECIMAL(14,3)
);
