-- work_duty_time: columns of WorkDutyTimeData
CREATE TABLE work_duty_time (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    userId BIGINT,
    handoverUserId BIGINT,
    username VARCHAR(4000),
    handoverUsername VARCHAR(4000),
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    printCount INTEGER,
    mainWorkRecordId BIGINT,
    makeSumarryDetail VARCHAR(4000)
);
