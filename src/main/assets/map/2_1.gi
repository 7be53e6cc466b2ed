# steam vents, stage end
11 600 152
11 2200 280
3 2720 280
