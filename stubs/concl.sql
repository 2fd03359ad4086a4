-- Objects served by the object manager's stand-in (stubs/com/hp/cmomc): one small continental
-- cluster "salesconcl" of two clusters, east and west. This node is on west (the SGCluster row).
-- Every node is localhost. Times are milliseconds; the monitored statuses expire in 2100.
-- Event timestamps are zero-padded to 20 digits.

create table SGCluster (id text);
create table SGPackage (id text, name text, enabled BOOLEAN, statusInTransition BOOLEAN);
create table SGPackageNodeConnection (objectId1 text, objectId2 text, status text);
create table CMNode (id text, fullHostName text);
create table SGClusterPackageContainment (containerId text, containeeId text);
create table DROptions (forceFlag BOOLEAN);
create table DRContinentalCluster (id text, name text);
create table DRContinentalClusterClusterContainment (id text, containerId text, containeeId text,
  clusterName text, clusterStatus text, lastKnownClusterStatus text,
  timeClusterStatusLastSeen text, timeClusterStatusFirstFound text, timeClusterStatusExpires text);
create table DRClusterCommunicationPathConnection (id text, objectId1 text, objectId2 text,
  address text);
create table DRClusterRecoveryConnection (id text, objectId1 text, objectId2 text, status text,
  lastKnownStatus text, timeStatusLastSeen text, timeStatusExpires text, queryTime text);
create table DRPackageRecoveryGroup (id text, name text);
create table DRContinentalClusterPackageRecoveryGroupContainment (containerId text,
  containeeId text);
create table DRPackageRecoveryGroupPackageConnection (id text, objectId1 text, objectId2 text,
  priority INTEGER, clusterId text, packageName text);
create table DRPackageDataDependencyConnection (id text, objectId1 text, objectId2 text,
  connecteePackageName text);
create table DRPackageReplicationConnection (id text, objectId1 text, objectId2 text);
create table DRSentryPackageConnection (id text, objectId1 text, objectId2 text);
create table DRClusterStatusWatchRequest (id text, watchingClusterId text, targetClusterId text,
  pollingInterval INTEGER, queryString text);
create table DRWatchConditionContainment (containerId text, containeeId text);
create table DRStatusTimeoutCondition (id text, statusValue text, timeout INTEGER,
  recoveryEnabled BOOLEAN);
create table DRConditionMetEvent (id text, source text, timestamp text, content text);
create table DRStatusEvent (id text, source text, timestamp text, content text);

insert into SGCluster values ('sgc-west');

insert into CMNode values ('node-e1', 'localhost'), ('node-w1', 'localhost'),
  ('node-w2', 'localhost');

-- Two package recovery groups, one each way. salesdb runs on east and recovers to west;
-- hrdb runs on west and recovers to east. Each has a data receiver beside its recovery package
-- and a data sender beside its primary package.
insert into SGPackage values
  ('pkg-salesdb', 'salesdb', 1, 0),
  ('pkg-salesdb-rec', 'salesdb_rec', 0, 0),
  ('pkg-salesdb-rcv', 'salesdb_rcv', 1, 0),
  ('pkg-salesdb-snd', 'salesdb_snd', 1, 0),
  ('pkg-hrdb', 'hrdb', 1, 0),
  ('pkg-hrdb-rec', 'hrdb_rec', 0, 0),
  ('pkg-hrdb-rcv', 'hrdb_rcv', 1, 0),
  ('pkg-hrdb-snd', 'hrdb_snd', 1, 0),
  ('pkg-ccmon-east', 'ccmonpkg_east', 1, 0),
  ('pkg-ccmon-west', 'ccmonpkg_west', 1, 0);

insert into SGPackageNodeConnection values
  ('pkg-salesdb', 'node-e1', 'up'),
  ('pkg-salesdb-rec', 'node-w1', 'down'),
  ('pkg-salesdb-rec', 'node-w2', 'down'),
  ('pkg-salesdb-rcv', 'node-w2', 'up'),
  ('pkg-salesdb-snd', 'node-e1', 'up'),
  ('pkg-hrdb', 'node-w1', 'up'),
  ('pkg-hrdb-rec', 'node-e1', 'down'),
  ('pkg-hrdb-rcv', 'node-e1', 'up'),
  ('pkg-hrdb-snd', 'node-w2', 'up'),
  ('pkg-ccmon-east', 'node-e1', 'up'),
  ('pkg-ccmon-west', 'node-w1', 'up');

insert into SGClusterPackageContainment values
  ('sgc-east', 'pkg-salesdb'), ('sgc-west', 'pkg-salesdb-rec'), ('sgc-west', 'pkg-salesdb-rcv'),
  ('sgc-east', 'pkg-salesdb-snd'), ('sgc-west', 'pkg-hrdb'), ('sgc-east', 'pkg-hrdb-rec'),
  ('sgc-east', 'pkg-hrdb-rcv'), ('sgc-west', 'pkg-hrdb-snd'), ('sgc-east', 'pkg-ccmon-east'),
  ('sgc-west', 'pkg-ccmon-west');

insert into DROptions values (0);

insert into DRContinentalCluster values ('cc-sales', 'salesconcl');

insert into DRContinentalClusterClusterContainment values
  ('ccc-east', 'cc-sales', 'sgc-east', 'east', 'up', 'up',
   '1765000000000', '1760000000000', '4102444800000'),
  ('ccc-west', 'cc-sales', 'sgc-west', 'west', 'up', 'up',
   '1765000000000', '1760000000000', '4102444800000');

insert into DRClusterCommunicationPathConnection values
  ('path-east-1', 'cc-sales', 'sgc-east', 'localhost'),
  ('path-west-1', 'cc-sales', 'sgc-west', 'localhost'),
  ('path-west-2', 'cc-sales', 'sgc-west', 'localhost');

insert into DRClusterRecoveryConnection values
  ('crs-east-west', 'sgc-east', 'sgc-west', 'primaryEnabled', 'primaryEnabled',
   '1765000000000', '4102444800000', null),
  ('crs-west-east', 'sgc-west', 'sgc-east', 'primaryEnabled', 'primaryEnabled',
   '1765000000000', '4102444800000', null);

insert into DRPackageRecoveryGroup values ('prg-salesdb', 'salesdb_group'), ('prg-hrdb', 'hrdb_group');
insert into DRContinentalClusterPackageRecoveryGroupContainment values
  ('cc-sales', 'prg-salesdb'), ('cc-sales', 'prg-hrdb');

insert into DRPackageRecoveryGroupPackageConnection values
  ('prgc-salesdb-1', 'prg-salesdb', 'pkg-salesdb', 1, 'sgc-east', 'salesdb'),
  ('prgc-salesdb-2', 'prg-salesdb', 'pkg-salesdb-rec', 2, 'sgc-west', 'salesdb_rec'),
  ('prgc-hrdb-1', 'prg-hrdb', 'pkg-hrdb', 1, 'sgc-west', 'hrdb'),
  ('prgc-hrdb-2', 'prg-hrdb', 'pkg-hrdb-rec', 2, 'sgc-east', 'hrdb_rec');

insert into DRPackageDataDependencyConnection values
  ('dep-salesdb', 'pkg-salesdb-rec', 'pkg-salesdb-rcv', 'salesdb_rcv'),
  ('dep-hrdb', 'pkg-hrdb-rec', 'pkg-hrdb-rcv', 'hrdb_rcv');

insert into DRPackageReplicationConnection values
  ('rep-salesdb', 'pkg-salesdb-snd', 'pkg-salesdb-rcv'),
  ('rep-hrdb', 'pkg-hrdb-snd', 'pkg-hrdb-rcv');

insert into DRSentryPackageConnection values
  ('sentry-east', 'sgc-east', 'pkg-ccmon-east'),
  ('sentry-west', 'sgc-west', 'pkg-ccmon-west');

-- West watches east; its sentry keeps the conditions and events.
insert into DRClusterStatusWatchRequest values
  ('watch-west-east', 'sgc-west', 'sgc-east', 60000,
   'select clusterStatus from DRContinentalClusterClusterContainment where containeeId = ''sgc-east''');
insert into DRWatchConditionContainment values
  ('watch-west-east', 'cond-unreachable'), ('watch-west-east', 'cond-down');
insert into DRStatusTimeoutCondition values
  ('cond-unreachable', 'unreachable', 300000, 1),
  ('cond-down', 'down', 600000, 0);

insert into DRStatusEvent values
  ('status-1', 'watch-west-east', '00000001765000000000', 'east is unreachable');
insert into DRConditionMetEvent values
  ('met-1', 'cond-unreachable', '00000001765000300000', 'east unreachable for 5 minutes'),
  ('met-2', 'cond-unreachable', '00000001765000900000', 'east unreachable for 15 minutes');
