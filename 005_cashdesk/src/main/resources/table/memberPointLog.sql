-- member_point_log: columns of MemberPointLog
CREATE TABLE member_point_log (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    memberId BIGINT,
    tradeId BIGINT,
    userId BIGINT,
    memberPointRuleId BIGINT,
    point INT,
    type INTEGER,
    recordType INTEGER,
    fromType INTEGER,
    username VARCHAR(4000)
);
