-- Schema of the devops CD tables, database dataq on MariaDB/MySQL (datasource dataq-mysql in etc/jdbc.xml).
-- Columns are those the operations in dataq/devops/dao read and write.

create table if not exists tb_sequence (
	d_name varchar(32) not null primary key,
	d_next_id int not null default 0
);
insert ignore into tb_sequence (d_name, d_next_id) values ('object_id', 0), ('execute_id', 0), ('task_id', 0);

create table if not exists tb_devops_object (
	d_content_md5 varchar(32) not null primary key,
	d_content longtext,
	d_create_time datetime
);

create table if not exists tb_pipeline (
	d_id int not null primary key,
	d_parent_id int,
	d_execute_id int,
	d_category varchar(200),
	d_name varchar(100),
	d_desc varchar(500),
	d_content_md5 varchar(32),
	d_state varchar(20),
	d_create_time datetime,
	d_start_time datetime,
	d_end_time datetime
);

create table if not exists tb_task (
	d_id int not null primary key,
	d_parent_id int,
	d_execute_id int,
	d_category varchar(200),
	d_name varchar(100),
	d_desc varchar(500),
	d_agent_name varchar(100),
	d_content_md5 varchar(32),
	d_state varchar(20),
	d_result longtext,
	d_create_time datetime,
	d_start_time datetime,
	d_end_time datetime
);

create table if not exists tb_runtime_pipeline (
	d_execute_id int not null,
	d_profile_name varchar(200) not null,
	d_pipeline_name varchar(100) not null,
	d_state varchar(20),
	d_start_time datetime,
	d_end_time datetime,
	primary key (d_execute_id, d_profile_name, d_pipeline_name)
);

create table if not exists tb_runtime_stage (
	d_execute_id int not null,
	d_pipeline_name varchar(100) not null,
	d_stage_name varchar(100) not null,
	d_state varchar(20),
	d_start_time datetime,
	d_end_time datetime,
	primary key (d_execute_id, d_pipeline_name, d_stage_name)
);
