delete from reg_debts where [registrator_id] = {reg_id} and [registrator_object_id] not in (select [_id] from {registrator_table})
