select t.[counterpart_id] as [counterpart_id], round(sum(t.[sum] * t.[direction]), 2) as [debts_sum] from reg_debts_totals as t group by t.[counterpart_id]
