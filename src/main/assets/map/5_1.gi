# magma in the pits, stage end
10 656 880
10 1416 880
3 2720 832
