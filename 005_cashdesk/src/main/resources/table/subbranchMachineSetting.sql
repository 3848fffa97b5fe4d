-- subbranch_machine_setting: columns of SubbranchMachineSettingData
CREATE TABLE subbranch_machine_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER
);
