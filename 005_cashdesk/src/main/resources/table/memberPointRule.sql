-- member_point_rule: columns of MemberPointRule
CREATE TABLE member_point_rule (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    memberManagerId BIGINT,
    memberLevelId BIGINT,
    pointType INTEGER,
    conversionRate DECIMAL(11,2)
);
