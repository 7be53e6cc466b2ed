# magma in the pits
10 656 880
10 1416 880
