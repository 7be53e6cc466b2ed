# dash panel, checkpoint on the hill, stage end, a rail over the wall
31 1800 448 1
2 1200 320
3 2400 448
4 420 400 280 12 5 0
