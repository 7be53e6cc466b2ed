# steam vents
11 600 152
11 2200 280
