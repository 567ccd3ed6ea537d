insert into {distination_tbl} ({columns}) select {columns} from {import_table} as it where it.[code] is not null and it.[code] not in (select [code] from {distination_tbl} where [code] is not null)
