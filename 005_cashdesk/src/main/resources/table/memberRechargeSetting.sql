-- member_recharge_setting: columns of MemberRechargeSettingData
CREATE TABLE member_recharge_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    memberLevelId BIGINT,
    baseCash DECIMAL(11,2),
    giftCash DECIMAL(11,2),
    discount DECIMAL(14,3)
);
